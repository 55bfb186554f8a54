/*
 * Supplies list rows whose text is wrapped onto fewer lines by putting one line break after one of
 * its full stops. Each row is a styled text view from SafeTextView.create, measured at the list's
 * width so its line count can be compared for the plain text and for each candidate break.
 */
package app.ui.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.xml.style.Theme;

import java.util.ArrayList;
import java.util.Collections;

public class LineBreakAdapter extends BaseAdapter  {

    /**
     * The caller's list is kept by reference, not copied, and getCount, getItem and getView read
     * it directly.
     */
    public ArrayList<CharSequence> items;
    public Context context;
    public Theme style;

    public LineBreakAdapter(Context c, ArrayList<CharSequence> items,Theme style) {
        this.context = c;
        this.items = items;
        this.style = style;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView output;
        if (convertView == null) {
            // Only new rows get the preference-driven style; recycled views are reused as they
            // are.
            output = SafeTextView.create(context,style);
            output.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            output = (TextView)convertView;
        }
        CharSequence item = items.get(position);
        // Exact width with unbounded height makes getLineCount report how the text wraps at the
        // list's width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        output.setText(item);
        output.measure(widthSpec, unspecifiedSpec);
        int lines = output.getLineCount();
        if (lines > 1) {
            // Try a line break after each '.' and keep the one that gives the fewest lines
            ArrayList<Integer> dots = new ArrayList<>();
            for(int i = 0; i < item.length(); i++) {
                if (item.charAt(i)=='.') dots.add(i);
            }
            if (dots.size()>0) {
                // The first candidate always beats MAX_VALUE lines, so this start value is always
                // replaced.
                int bestIndex = output.length()-1;
                int leastLines = Integer.MAX_VALUE;
                // Candidates run from the last dot backwards, and only a strictly smaller count
                // wins, so ties keep the later dot; for example, if dots at 10 and 40 both give 2
                // lines, the break goes after 40.
                Collections.reverse(dots);
                for(Integer index : dots) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(item);
                    ssb.insert(index+1,"\n");
                    output.setText(ssb);
                    output.measure(widthSpec, unspecifiedSpec);
                    lines = output.getLineCount();
                    if (lines<leastLines) {
                        leastLines = lines;
                        bestIndex=index;
                    }

                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(item);
                ssb.insert(bestIndex+1,"\n");
                item = ssb;
            }
        }
        // The text is set again because the loop leaves the view showing its last trial.
        output.setText(item);

        return output;
    }
}
