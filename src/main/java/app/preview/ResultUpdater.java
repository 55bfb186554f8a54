package app.preview;

import app.xml.style.Theme;
import app.ui.text.LineBreakAdapter;

import java.util.ArrayList;

/**
 * Installs the rendered lines into the list. It must run on the UI thread, which is why
 * renderSource posts it there.
 */
public class ResultUpdater implements Runnable
{
	public final ClassInfoFragment task;
	public final ArrayList items;
	public final Theme style;

	public ResultUpdater(final ClassInfoFragment task, final ArrayList items, final Theme style)
	{
		this.task = task;
		this.items = items;
		this.style = style;
	}

	@Override
	public void run()
	{
		task.listView.setAdapter(new LineBreakAdapter(task.getContext(), items, style));
	}
}
