package app.tree.build;

import app.tree.node.TreeNode;

import com.cyneren.activities.PreferenceActivity.PackageSortOrder;

/**
 * A TreeBuilder that nests packages one level per name part, each labelled
 * by its simple name.
 */
public class OsxTreeBuilder extends TreeBuilder {

    public OsxTreeBuilder(pl.polidea.treeview.TreeBuilder<TreeNode> graph, pl.polidea.treeview.TreeStateManager<TreeNode> hierarchy) {
        // Non-eclipse order makes resolvePackageNodes nest one node per name part, each labelled
        // by its simple name.
        super(graph, hierarchy, PackageSortOrder.osx);
    }

    @Override
    public int getPassCount() {
        return 1;
    }
}
