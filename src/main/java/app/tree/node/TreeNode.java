package app.tree.node;

import android.content.Context;

import app.core.apk.ApkSource;

import java.util.ArrayList;
import java.util.List;

/** The parent tree node that all other tree nodes must extend.  We can override
 * icon stuff here, etc.
 */
public abstract class TreeNode {

    // general members
    public final String simpleName;
    public final String fullName;
    public final String origin;
    public List<TreeNode> children;
    public ApkSource source;

    public boolean hashComputed = false;
    public int cachedHash;
    public boolean hasClassIndex = false;

    /** Computes the hash once and caches it. */
    @Override
    public int hashCode() {
        // The hash is cached on first use. classIndex is mutable, so it must be set before the node
        // is first hashed or put in a hash map.
        if (!hashComputed) {
            cachedHash = ((fullName != null ? fullName.hashCode() : 0) * 31
                    + (origin != null ? origin.hashCode() : 0)) * 31 + classIndex;
            hashComputed = true;
        }
        return cachedHash;
    }

    @Override
    public boolean equals(Object otherObj) {

        if (this == otherObj) {
            return true;
        }

        if (otherObj == null) {
            return false;
        }

        // The exact class must match, so a PackageNode and a FolderNode with the same names are
        // unequal.
        if (this.getClass() != otherObj.getClass()) {
            return false;
        }

        final TreeNode other = (TreeNode) otherObj;

        // Equality uses classIndex, fullName and origin only. simpleName, children and size are
        // ignored.
        if (this.classIndex != other.classIndex) {
            return false;
        }

        if (this.fullName != null ? !this.fullName.equals(other.fullName) : other.fullName != null) {
            return false;
        }

        if (this.origin != null ? !this.origin.equals(other.origin) : other.origin != null) {
            return false;
        }

        return true;
    }

    // Node content information
    public long size;

    public int classIndex;

    public TreeNode(String simpleName, String fullName, String origin, ApkSource source) {
        // children starts empty, so subclasses can call size() on it without a null check.
        this.children = new ArrayList<>();
        this.simpleName = simpleName;
        this.fullName = fullName;
        this.source = source;
        this.origin = origin;
    }

    /**
     * Determines if this node should be treated as a file instead of a folder.
     */
    public abstract boolean isFile();

    /**
     * Returns true if this is a leaf node (no children)
     */
    public abstract boolean isLeaf();

    /**
     * return the icon for the node, sometimes based on the style
     */
    public abstract int getIcon(Context context);

    /**
     * Returns true if this node has a known size.
     */
    public boolean hasSize() {
        // A size of zero or less counts as unknown.
        return size > 0;
    }

    public long getSize() {
        return size;
    }

}
