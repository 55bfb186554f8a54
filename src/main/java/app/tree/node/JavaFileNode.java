package app.tree.node;

import android.content.Context;

import app.core.apk.ApkSource;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

/**
 * Represents a Java class node.  These nodes are treated like files.
 */
public class JavaFileNode extends TreeNode {

    public JavaFileNode(String simpleName, String fullName, ApkSource source, int classIndex) {
        super(simpleName, fullName, null, source);
        // classIndex is set in the constructor so it is fixed before the cached hash is computed.
        this.classIndex = classIndex;
        hasClassIndex = true;
    }

    @Override
    public boolean isLeaf() {
        // This node is never a leaf, even though it counts as a file.
        return false;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public int getIcon(Context context) {
        switch (PreferenceActivity.getIconSet(context)) {
        case eclipse:
            return R.drawable.ic_eclipse_file_java;
        default:
            return R.drawable.ic_androidstudio_file_java;
        }
    }
}
