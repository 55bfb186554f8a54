/*
 * Syncs AudioPreviewFragment's seek bar and time labels with its player on the UI thread, clearing
 * and disabling them while there is no player.
 */
package app.preview;

import android.text.format.DateUtils;

import com.cyneren.R;

public class ProgressUpdater implements Runnable
{
	public final AudioPreviewFragment fragment;

	public ProgressUpdater(final AudioPreviewFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		if (fragment.player == null)
		{
			fragment.seekBar.setProgress(0);
			fragment.seekBar.setEnabled(false);
			fragment.durationText.setText(R.string.preview_audio_empty);
			fragment.currentText.setText(R.string.preview_audio_empty);
		}
		else
		{
			fragment.seekBar.setMax(fragment.player.getDuration());
			fragment.seekBar.setProgress(fragment.player.getCurrentPosition());

			// After more than one completion, a finished track shows the bar full.
			if (fragment.completed && fragment.completionCount > 1)
				fragment.seekBar.setProgress(fragment.seekBar.getMax());

			final int currentMs = fragment.seekBar.getProgress();
			final int totalMs = fragment.seekBar.getMax();
			// Milliseconds become whole seconds, so 125000 ms shows "2:05".
			fragment.durationText.setText(DateUtils.formatElapsedTime(totalMs / 1000));
			fragment.currentText.setText(DateUtils.formatElapsedTime(currentMs / 1000));
		}
	}
}
