/*
 * A file node for Android files whose icon depends on the chosen icon set.
 */
package app.tree.node;

import android.content.Context;

import app.core.apk.ApkSource;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

/** A tree node that represents an Android file. */
public class AndroidFileNode extends TreeNode {

    public AndroidFileNode(String simpleName, String fullName, String origin, ApkSource source) {
        super(simpleName, fullName, origin, source);
    }

    /**
     * Always false. isFile, not isLeaf, is what marks this node as a file.
     */
    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public int getIcon(Context context) {
        // The eclipse set gives the Eclipse Android icon. Any other set falls to the Android
        // Studio one.
        switch (PreferenceActivity.getIconSet(context)) {
        case eclipse:
            return R.drawable.ic_eclipse_file_android;
        default:
            return R.drawable.ic_androidstudio_file_android;
        }
    }
}
