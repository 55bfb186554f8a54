/*
 * Stand-in for the tree list library (pl.polidea.treeview), which is not served: own code written
 * from the callers, with only what they use.
 */
package pl.polidea.treeview;

/**
 * Fills a tree state from parent and child relations.
 */
public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /**
     * Adds child as the last child of parent (null: at the top).
     */
    public void addRelation(T parent, T child) {
        manager.addAfterChild(parent, child, null);
    }
}
