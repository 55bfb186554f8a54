/*
 * Runnable that renderSource posts to the UI thread, so the rendered lines and theme reach the
 * fragment's list view through a LineBreakAdapter.
 */
package app.preview;

import app.xml.style.Theme;
import app.ui.text.LineBreakAdapter;

import java.util.ArrayList;

public class ResultUpdater implements Runnable
{
	public final ClassInfoFragment fragment;
	public final ArrayList items;
	public final Theme style;

	public ResultUpdater(final ClassInfoFragment fragment, final ArrayList items, final Theme style)
	{
		this.fragment = fragment;
		this.items = items;
		this.style = style;
	}

	@Override
	public void run()
	{
		fragment.listView.setAdapter(new LineBreakAdapter(fragment.getContext(), items, style));
	}
}
