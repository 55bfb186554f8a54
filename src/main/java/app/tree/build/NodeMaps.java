package app.tree.build;

import app.tree.node.JavaFileNode;
import app.tree.node.PackageNode;
import app.tree.node.TreeNode;

import java.util.HashMap;

/**
 * Contains hash maps which map from full node names to tree nodes
 */
public class NodeMaps {

    /**
     * Keys are full class names, full package names and resource paths.
     */
    public final HashMap<String, JavaFileNode> classNodes = new HashMap<String, JavaFileNode>();
    public final HashMap<String, PackageNode> packageNodes = new HashMap<String, PackageNode>();
    public final HashMap<String, TreeNode> pathNodes = new HashMap<String, TreeNode>();

}
