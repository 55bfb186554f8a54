package app.preview;

import app.xml.format.LineListener;
import app.preview.ClassInfoFragment.ClassInfoLoader;

/**
 * Publishes progress only for more than 100 lines, so short classes never show the progress bar.
 * totalLines keeps the line count reported to onOpen.
 */
public class LoaderProgressListener implements LineListener
{
	public final ClassInfoLoader task;

	public LoaderProgressListener(final ClassInfoLoader task)
	{
		this.task = task;
	}

	@Override
	public void onOpen(final int totalNumber)
	{
		// Report initial number of lines to be processed
		if (totalNumber > 100)
			ClassInfoFragment.ClassInfoLoader.reportStart(task, new Integer[] { totalNumber, 0 });

		task.totalLines = totalNumber;
	}

	@Override
	public void onClose(final int currentIndex)
	{
		// Report line processed
		if (task.totalLines > 100)
			ClassInfoFragment.ClassInfoLoader.reportIndexProgress(task, new Integer[] { task.totalLines, currentIndex });
	}
}
