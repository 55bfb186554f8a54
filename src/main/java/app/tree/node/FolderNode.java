/*
 * A folder node for the source root and the special top-level folders. Its icon depends on its
 * full name and the icon set, and its size is summed from its children. It counts as a leaf only
 * while its children list is empty.
 */
package app.tree.node;

import android.content.Context;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

/**
 * A tree node that represents a special folder or the root folder.
 */
public class FolderNode extends TreeNode {

    /**
     * False by default. When set, hasSize reports that this folder has a size.
     */
    public boolean holdsLibraries;

    public FolderNode(String simpleName, String fullName) {
        // Folders have no origin or source.
        super(simpleName, fullName, null, null);
    }

    @Override
    public boolean isLeaf() {
        return (children.size() == 0);
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public int getIcon(Context context) {
        // A null full name is treated as empty, so it gets the plain folder icon instead of
        // throwing.
        final String myName = fullName != null ? fullName : "";
        switch (PreferenceActivity.getIconSet(context)) {
        case eclipse:
            // Icons for Eclipse style
            if (myName.equals("src")) {
                return R.drawable.ic_eclipse_folder_source;
            } else if (myName.equals("res") || myName.equals("assets")) {
                return R.drawable.ic_eclipse_folder_resource;
            } else {
                return R.drawable.ic_eclipse_folder;
            }
        default:
            // Android Studio style
            if (myName.equals("src")) {
                return R.drawable.ic_androidstudio_folder_source;
            } else if (myName.equals("res") || myName.equals("assets")) {
                return R.drawable.ic_androidstudio_folder_resource;
            } else {
                return R.drawable.ic_androidstudio_folder;
            }
        }
    }

    @Override
    public long getSize() {
        // The sum is recursive. Subfolders add up their own children, nodes without an override
        // return their size field, and an empty folder gives 0.
        long size = 0;
        for (TreeNode child : children) {
            size += child.getSize();
        }
        return size;
    }

    @Override
    public boolean hasSize() {
        return holdsLibraries;
    }

}
