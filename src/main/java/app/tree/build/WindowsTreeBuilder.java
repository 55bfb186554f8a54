package app.tree.build;

import app.tree.node.TreeNode;

import com.cyneren.activities.PreferenceActivity.PackageSortOrder;

import java.util.HashMap;

/**
 * A TreeBuilder that adds classes in two passes: the first resolves and
 * remembers the package node of each class, the second adds the class
 * under that node.
 */
public class WindowsTreeBuilder extends TreeBuilder {

    /**
     * Keys use QualifiedName equality, which means name and class index.
     */
    public final HashMap<QualifiedName, TreeNode> nodesByClass = new HashMap<QualifiedName, TreeNode>();

    public WindowsTreeBuilder(pl.polidea.treeview.TreeBuilder<TreeNode> graph, pl.polidea.treeview.TreeStateManager<TreeNode> hierarchy) {
        super(graph, hierarchy, PackageSortOrder.windows);
    }

    @Override
    public void addClass(QualifiedName qn, int pass) {
        // Zero marks the first pass; any other value marks a later pass.
        if (pass == 0) {
            // First pass: resolve and remember the package node
            TreeNode parent = resolvePackageNodes(qn);
            nodesByClass.put(qn, parent);
        } else {
            // Later pass: add the class under the remembered package node
            TreeNode parent = nodesByClass.get(qn);
            addClassNode(qn, parent);
        }
    }

    @Override
    public int getPassCount() {
        return 2;
    }

}
