/*
 * Stand-in for the tree list library (pl.polidea.treeview), which is not served: own code written
 * from the callers, with only what they use.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the visible nodes of a tree state as rows, indented by level. A tap on a row with children
 * collapses it or expands it.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    protected final Activity activity;
    protected final TreeStateManager<T> manager;
    private final int indent;

    /**
     * numberOfLevels is ignored here. The library uses it as the number of view types, one for
     * each level.
     */
    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> manager, int numberOfLevels) {
        this.activity = activity;
        this.manager = manager;
        this.indent = (int) (16 * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Fills the row (view is null when there is none to reuse) for the node and returns it.
     */
    public abstract View updateView(View view, TreeNodeInfo<T> nodeInfo);

    @Override
    public int getCount() {
        return manager.getVisibleList().size();
    }

    @Override
    public Object getItem(int position) {
        return manager.getVisibleList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> info = manager.getNodeInfo(manager.getVisibleList().get(position));
        View view = updateView(convertView, info);
        view.setPaddingRelative(info.getLevel() * indent, 0, 0, 0);
        return view;
    }

    public void expandNode(T id) {
        manager.expandDirectChildren(id);
    }

    @SuppressWarnings("unchecked")
    protected void handleItemClick(View view, Object id) {
        TreeNodeInfo<T> info = manager.getNodeInfo((T) id);
        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                manager.collapseChildren((T) id);
            } else {
                expandNode((T) id);
            }
            notifyDataSetChanged();
        }
    }
}
