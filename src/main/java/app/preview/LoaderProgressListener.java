package app.preview;

import app.xml.format.LineListener;
import app.preview.ClassInfoFragment.ClassInfoLoader;

/**
 * Publishes progress only for more than 100 lines, so short classes never show the progress bar.
 * lastProgress holds the total line count, not a recent index.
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

		task.lastProgress = totalNumber;
	}

	@Override
	public void onClose(final int currentIndex)
	{
		// Report line processed
		if (task.lastProgress > 100)
			ClassInfoFragment.ClassInfoLoader.reportIndexProgress(task, new Integer[] { task.lastProgress, currentIndex });
	}
}
