/*
 * A tree node for a Java package. The factory labels it according to the sort order. It is a leaf
 * only while it has no children, and its icon follows the icon set.
 */
package app.tree.node;

import android.content.Context;

import app.tree.build.PackageName;
import app.core.apk.ApkSource;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

/**
 * Tree node that represents a java package.  Can have children.
 */
public class PackageNode extends TreeNode {

    public PackageNode(String simpleName, String fullName, ApkSource source) {
        super(simpleName, fullName, null, source);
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
        switch (PreferenceActivity.getIconSet(context)) {
        case eclipse:
            return R.drawable.ic_eclipse_package;
        default:
            return R.drawable.ic_androidstudio_package;
        }
    }

    /**
     * With eclipse order the label is the full dotted name, so "com.a.b" shows as "com.a.b". Any
     * other order shows only the last part, "b". The full name is always the dotted name, and
     * source is left null.
     */
    public static PackageNode forPackage(PackageName packageName, PreferenceActivity.PackageSortOrder sortOrder) {
        String name = packageName.simpleName;
        if (sortOrder == PreferenceActivity.PackageSortOrder.eclipse) {
            name = packageName.fullName;
        }
        return new PackageNode(name, packageName.fullName, null);
    }

}
