/*
 * Creates the assets, lib and res folders at the top level of the tree. Each folder is attached
 * with no parent and registered in the shared path map under its own name, so later path lookups
 * find it. The constructor stores graph and nodeMaps before creating any folder, because
 * createRootNode reads both.
 */
package app.tree.build;

import android.content.Context;

import app.tree.node.FolderNode;
import app.tree.node.TreeNode;

import com.cyneren.activities.PreferenceActivity.PackageSortOrder;

import java.util.regex.Pattern;

/**
 * Holds the top-level folders of the tree.  The nodes res, assets,
 * and lib always show up.
 */
public class RootNodes {

    public int maxDepth = 0;

    public static Pattern ROOT_PATTERN = Pattern.compile("^((res)|(assets)|(lib))$");
    public static Pattern SLASH_PATTERN = Pattern.compile("/");

    public final pl.polidea.treeview.TreeBuilder<TreeNode> graph;
    public final pl.polidea.treeview.TreeStateManager<TreeNode> hierarchy;
    public final NodeMaps nodeMaps;
    public final Context context;
    public final PackageSortOrder ideStyle;
    public final TreeNode assetsNode, libNode, resNode;

    public RootNodes(Context context, pl.polidea.treeview.TreeBuilder<TreeNode> graph, pl.polidea.treeview.TreeStateManager<TreeNode> hierarchy, NodeMaps nodeMaps, PackageSortOrder ideStyle) {
        this.context = context;
        this.graph = graph;
        this.hierarchy = hierarchy;
        this.nodeMaps = nodeMaps;
        this.ideStyle = ideStyle;

        // These three calls must stay after the field assignments above, since createRootNode uses
        // graph and nodeMaps.
        assetsNode = createRootNode("assets");
        libNode = createRootNode("lib");
        resNode = createRootNode("res");
    }

    /**
     * The name serves as both label and full name. A null parent puts the folder at the top level
     * and skips any children list. A name already in pathNodes is overwritten.
     */
    public final FolderNode createRootNode(String name) {
        final FolderNode folder = new FolderNode(name, name);
        TreeBuilder.addChild(graph, null, folder);
        nodeMaps.pathNodes.put(name, folder);
        return folder;
    }

}
