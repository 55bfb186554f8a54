package app.tree.build;

import app.tree.node.PackageNode;
import app.tree.node.TreeNode;

import com.cyneren.activities.PreferenceActivity.PackageSortOrder;

/**
 * A TreeBuilder that shows full package names and puts classes without a
 * package into a package called '(default)'.
 */
public class DefaultTreeBuilder extends TreeBuilder {

    public final TreeNode defaultNode;

    public DefaultTreeBuilder(pl.polidea.treeview.TreeBuilder<TreeNode> graph, pl.polidea.treeview.TreeStateManager<TreeNode> hierarchy) {
        super(graph, hierarchy, PackageSortOrder.eclipse);

        // The default package is labelled by its full name "(default)" and hangs directly under
        // the src root.
        this.defaultNode = PackageNode.forPackage(new PackageName("(default)"), PackageSortOrder.eclipse);
        // Attach the default package to the root. It is also added to the root's own children
        // list, so isLeaf and getSize on the root count the default package.
        addChild(graph, rootNode, defaultNode);
    }

    @Override
    public TreeNode addClassNode(QualifiedName className, TreeNode parent) {
        // If somebody tries to add a class to the
        // root node, instead add it to the "default" package
        if (parent == rootNode) {
            // Classes without a package resolve to rootNode, because resolvePackageNodes returns
            // the root when the package chain is empty.
            parent = defaultNode;
        }
        return super.addClassNode(className, parent);
    }

    @Override
    public int getPassCount() {
        return 1;
    }

    @Override
    public void clear() {
        this.hierarchy.collapseChildren(null);

        this.nodeMaps = null;

        // If the default package has no children, remove it from the tree
        if (hierarchy.getChildren(defaultNode).size() == 0) {
            hierarchy.removeNodeRecursively(defaultNode);
        }
    }
}
