/*
 * Stand-in for the tree list library (pl.polidea.treeview), which is not served: own code written
 * from the callers, with only what they use.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list for an AbstractTreeViewAdapter; a tap on a row goes to the adapter's handleItemClick.
 */
public class TreeViewList extends ListView {
    /**
     * Unlike the library's list, this stub reads no tree style attributes from attrs.
     */
    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((AbstractTreeViewAdapter<?>) getAdapter()).handleItemClick(view, getItemAtPosition(position));
            }
        });
    }
}
