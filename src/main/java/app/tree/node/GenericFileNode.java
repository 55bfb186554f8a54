package app.tree.node;

import android.content.Context;

import app.core.apk.ApkSource;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

/**
 * A file node with a generic icon, or an Android icon for xml files.
 */
public class GenericFileNode extends TreeNode {

    public final String extension;

    public GenericFileNode(String simpleName, String fullName, ApkSource source) {
        super(simpleName, fullName, null, source);
        // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so the
        // whole name is used. A trailing dot gives "".
        this.extension = simpleName.substring(simpleName.lastIndexOf('.') + 1);
    }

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
        switch (PreferenceActivity.getIconSet(context)) {
        case eclipse:
            // The match ignores case, so "XML" also gets the Android icon.
            return extension.equalsIgnoreCase("xml")
                   ? R.drawable.ic_eclipse_file_android : R.drawable.ic_eclipse_file_generic;
        default:
            // Use a XML file icon for XML files
            return extension.equalsIgnoreCase("xml")
                   ? R.drawable.ic_androidstudio_file_android : R.drawable.ic_androidstudio_file_generic;
        }
    }
}
