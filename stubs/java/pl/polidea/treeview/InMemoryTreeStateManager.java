/*
 * Stand-in for the tree list library (pl.polidea.treeview), which is not served: own code written
 * from the callers, with only what they use.
 */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree state kept in memory. A null id stands for the (invisible) top of the tree; top-level
 * nodes have level 0. A new node is visible when its siblings are (or when it is the first child).
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private final Map<T, Node<T>> allNodes = new HashMap<>();
    private final Node<T> top = new Node<>(null, null);

    static class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<>();
        boolean visible = true;

        Node(T id, Node<T> parent) {
            this.id = id;
            this.parent = parent;
            this.level = parent == null ? -1 : parent.level + 1;
        }
    }

    private Node<T> node(T id) {
        return id == null ? top : allNodes.get(id);
    }

    @Override
    public void addAfterChild(T parent, T newChild, T afterChild) {
        Node<T> parentNode = node(parent);
        Node<T> child = new Node<>(newChild, parentNode);
        child.visible = parentNode.children.isEmpty() || parentNode.children.get(0).visible;
        int index = afterChild == null ? -1 : parentNode.children.indexOf(allNodes.get(afterChild));
        parentNode.children.add(index == -1 ? parentNode.children.size() : index + 1, child);
        // A repeated id replaces the map entry and leaves both nodes in the tree. The library
        // throws NodeAlreadyInTreeException instead.
        allNodes.put(newChild, child);
    }

    @Override
    public TreeNodeInfo<T> getNodeInfo(T id) {
        // An unknown id gives a NullPointerException here, where the library throws
        // NodeNotInTreeException.
        Node<T> n = node(id);
        boolean withChildren = !n.children.isEmpty();
        return new TreeNodeInfo<>(id, n.level, withChildren, withChildren && n.children.get(0).visible);
    }

    @Override
    public List<T> getChildren(T id) {
        List<T> ids = new ArrayList<>();
        for (Node<T> child : node(id).children) {
            ids.add(child.id);
        }
        return ids;
    }

    @Override
    public void removeNodeRecursively(T id) {
        Node<T> n = node(id);
        n.parent.children.remove(n);
        forget(n);
    }

    private void forget(Node<T> n) {
        allNodes.remove(n.id);
        for (Node<T> child : n.children) {
            forget(child);
        }
    }

    /**
     * Hides everything below the node; for null, everything below the top-level nodes.
     */
    @Override
    public void collapseChildren(T id) {
        Node<T> n = node(id);
        if (n == top) {
            for (Node<T> child : top.children) {
                setVisible(child.children, false, true);
            }
        } else {
            setVisible(n.children, false, true);
        }
    }

    @Override
    public void expandDirectChildren(T id) {
        setVisible(node(id).children, true, false);
    }

    private void setVisible(List<Node<T>> nodes, boolean visible, boolean recursive) {
        for (Node<T> n : nodes) {
            n.visible = visible;
            if (recursive) setVisible(n.children, visible, true);
        }
    }

    @Override
    public List<T> getVisibleList() {
        List<T> list = new ArrayList<>();
        addVisible(top, list);
        return list;
    }

    private void addVisible(Node<T> n, List<T> list) {
        for (Node<T> child : n.children) {
            if (child.visible) {
                list.add(child.id);
                addVisible(child, list);
            }
        }
    }
}
