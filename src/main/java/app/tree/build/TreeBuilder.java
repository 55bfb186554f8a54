package app.tree.build;

import android.text.TextUtils;

import app.tree.node.FolderNode;
import app.tree.node.JavaFileNode;
import app.tree.node.PackageNode;
import app.tree.node.TreeNode;

import com.cyneren.activities.PreferenceActivity.PackageSortOrder;


/**
 * Contains data common to all the tree builders
 */
public abstract class TreeBuilder {

    // internal data and state
    public final pl.polidea.treeview.TreeBuilder<TreeNode> graph;
    public final pl.polidea.treeview.TreeStateManager<TreeNode> hierarchy;
    public final PackageSortOrder ideStyle;
    public final TreeNode rootNode;
    public NodeMaps nodeMaps;
    public int maxDepth = 0;

    /**
     * Each builder makes its own "src" root and passes it to the graph with a null parent.
     */
    public TreeBuilder(pl.polidea.treeview.TreeBuilder<TreeNode> graph, pl.polidea.treeview.TreeStateManager<TreeNode> hierarchy, PackageSortOrder ideStyle) {
        this.graph = graph;
        this.hierarchy = hierarchy;

        this.nodeMaps = new NodeMaps();
        this.rootNode = new FolderNode("src", "src");
        graph.addRelation(null, rootNode);

        this.ideStyle = ideStyle;
    }

    /**
     * Adds a java class to the tree
     */
    public void addClass(QualifiedName qualifiedName, int pass) {
        // The pass is ignored here; WindowsTreeBuilder overrides this method to use it.
        TreeNode parent = resolvePackageNodes(qualifiedName);
        addClassNode(qualifiedName, parent);
    }

    /**
     * Returns the direct parent of the given child node.  Adds the parent to
     * the tree if it doesn't already exist.
     */
    public TreeNode resolvePackageNodes(QualifiedName qualifiedName) {
        PackageSortOrder ideStyle = this.ideStyle;
        NodeMaps nodeMaps = this.nodeMaps;
        TreeNode rootNode = this.rootNode;
        pl.polidea.treeview.TreeBuilder<TreeNode> graph = this.graph;

        PackageName classPackage = qualifiedName.parentPackage;

        // The chain stays empty when the class has no package, so the loop below is skipped and
        // the root is returned.
        PackageName[] packageChain = new PackageName[0];
        if (classPackage != null) {
            // In eclipse order each package is one flat node named by its full name, with no
            // intermediate levels.
            if (ideStyle == PackageSortOrder.eclipse) {
                packageChain = new PackageName[]{ classPackage };
            } else {
                // The chain is built only once for each PackageName and cached in its chain
                // field. Its first entry is the first part alone, and each later entry is built
                // from the previous name plus the next part.
                if (classPackage.chain == null) {
                    String[] parts = classPackage.parts;
                    PackageName[] packageChainNodes = new PackageName[parts.length];
                    String next = null;
                    for (int k = 0; k < parts.length; k++) {
                        if (next != null) {
                            next = TextUtils.join(".", new String[] { next, parts[k] });
                        } else {
                            next = parts[k];
                        }
                        // Entries are looked up in the shared registry, so every class in the same
                        // package reuses the same PackageName objects.
                        PackageName packageNode = PackageRegistry.nodes.get(next);
                        if (packageNode == null) {
                            packageNode = new PackageName(next);
                            PackageRegistry.nodes.put(next, packageNode);
                        }
                        packageChainNodes[k] = packageNode;
                    }
                    classPackage.chain = packageChainNodes;
                }
                packageChain = classPackage.chain;
            }
        }

        // save a reference to the deepest node in the chain
        TreeNode deepest = null;

        // add the package chain to the graph.
        for (int n = 0; n < packageChain.length; n++) {
            // The first link in the chain hangs directly under the root.
            PackageName parentPackage = (n == 0) ? null : packageChain[n - 1];
            PackageName childPackage = packageChain[n];

            // check if parent has already been descovered
            TreeNode parentNode = null;
            if (parentPackage != null)
                parentNode = nodeMaps.packageNodes.get(parentPackage.fullName);
            // For n >= 1 the previous iteration has already mapped parentPackage, so the lookup
            // finds it and no new node is created here.
            if (parentNode == null) {
                if (parentPackage != null) {
                    parentNode = PackageNode.forPackage(parentPackage, ideStyle);
                    nodeMaps.packageNodes.put(parentPackage.fullName, (PackageNode) parentNode);
                } else {
                    parentNode = rootNode;
                }
            }

            // check if the child has already been discovered and create a new packageNode for childPackage if it is new
            boolean childExisted = true;
            // Package nodes are keyed by full name, so each package enters the graph once however
            // many classes it holds.
            PackageNode childNode = nodeMaps.packageNodes.get(childPackage.fullName);
            if (childNode == null) {
                childNode = PackageNode.forPackage(childPackage, ideStyle);
                nodeMaps.packageNodes.put(childPackage.fullName, childNode);
                childExisted = false;
            }

            // add the new child node to the graph
            if (childExisted == false) {
                graph.addRelation(parentNode, childNode);
                if ((childNode != null) && (parentNode != null))
                    parentNode.children.add(childNode);   // add childNode to parentNode's children
            }

            // return the final node created, so other classes can be added under it
            if (n == packageChain.length - 1) {
                deepest = childNode;
            }
        }

        // deepest is null only when the chain is empty.
        if (deepest != null)
            return deepest;
        else
            return rootNode;
    }

    /**
     * Add a java class node in the appropriate package
     */
    public TreeNode addClassNode(QualifiedName qualifiedName, TreeNode parent) {
        NodeMaps maps = this.nodeMaps;
        pl.polidea.treeview.TreeStateManager<TreeNode> hierarchy = this.hierarchy;
        pl.polidea.treeview.TreeBuilder<TreeNode> graph = this.graph;

        // Key the class nodes on the fully qualified name
        JavaFileNode javaFileNode = maps.classNodes.get(qualifiedName.name);
        // Class nodes are keyed by name alone. A later addition with the same name reuses the
        // first node, and its class index and source are ignored.
        if (javaFileNode == null) {
            // use only the simple name for labels
            if (qualifiedName.parts.length > 1) {
                // The label is the last dot-separated part, e.g. "com.foo.Bar" gives "Bar".
                javaFileNode = new JavaFileNode(qualifiedName.parts[qualifiedName.parts.length - 1],
                        qualifiedName.name, qualifiedName.source, qualifiedName.classIndex);
            } else {
                javaFileNode = new JavaFileNode(qualifiedName.name,
                                                qualifiedName.name, qualifiedName.source, qualifiedName.classIndex);
            }
            maps.classNodes.put(qualifiedName.name, javaFileNode);
        }
        addChild(graph, parent, javaFileNode);
        // add the java file node to its parent

        // keep track of the max depth of the tree
        int depth = hierarchy.getNodeInfo(javaFileNode).getLevel() + 1;
        // maxDepth only ever grows, and clear does not reset it.
        if (depth > maxDepth) maxDepth = depth;

        return javaFileNode;
    }

    /**
     * After clear, nodeMaps is null, so no class may be added until it is replaced.
     */
    public void clear() {
        this.hierarchy.collapseChildren(null);
        this.nodeMaps = null;
    }

    public abstract int getPassCount();

    /**
     * Adds node under parent in the tree state, and to parent's children when both are set.
     */
    public static void addChild(pl.polidea.treeview.TreeBuilder<TreeNode> graph, TreeNode parent, TreeNode node) {
        graph.addRelation(parent, node);
        if ((node != null) && (parent != null))
            parent.children.add(node);
    }

}
