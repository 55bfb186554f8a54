/*
 * Stand-in for the tree list library (pl.polidea.treeview), which is not served: own code written
 * from the callers, with only what they use.
 */
package pl.polidea.treeview;

import java.util.List;

/**
 * Keeps the shape of a tree of ids and which rows are visible.
 */
public interface TreeStateManager<T> {
    void addAfterChild(T parent, T newChild, T afterChild);

    TreeNodeInfo<T> getNodeInfo(T id);

    List<T> getChildren(T id);

    void removeNodeRecursively(T id);

    void collapseChildren(T id);

    void expandDirectChildren(T id);

    List<T> getVisibleList();
}
