/*
 * Previews one audio file with a MediaPlayer that is built in onStart and released in onStop,
 * while a 50 ms Timer posts ProgressUpdater runs to the UI thread to refresh the seek bar and time
 * labels. onCreateView reads the path argument, wires the play/pause, repeat, volume and seek
 * controls, shows type and size, and restores repeat state and position into fields. onStart
 * applies those fields to the newly prepared player, and onStop and onSaveInstanceState copy them
 * back, so they survive stop/start and recreation. The completion listener records finished
 * playback for ProgressUpdater to read.
 */
package app.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyneren.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the file at path for preview. The player exists only between onStart and onStop. Repeat state and
 * position carry over through the "isRepeating" and "isHere" state keys.
 */
public class AudioPreviewFragment extends FilePreviewFragment
{
	/**
	 * Set from the "arg_path" argument in onCreateView and passed to setDataSource in onStart, so
	 * onCreateView has to have run first.
	 */
	public String path;
	/**
	 * Null before the first onStart and after each onStop; the UI helpers and ProgressUpdater
	 * check for null before using it.
	 */
	public MediaPlayer player;

	public ImageButton playPauseButton;
	public ImageButton repeatButton;

	public SeekBar seekBar;
	public TextView durationText;
	public TextView currentText;

	/**
	 * Created in each onStart, then cancelled and set to null in onStop.
	 */
	public Timer progressTimer;

	/**
	 * Looping flag kept while no player exists; copied from the player in onStop and
	 * onSaveInstanceState, applied in onStart.
	 */
	public boolean repeating;
	/**
	 * Playback position in milliseconds, kept and applied the same way as repeating; 0 on a first
	 * start.
	 */
	public int savedPosition;
	/**
	 * Set by the completion listener, cleared by each play/pause press; ProgressUpdater pins the
	 * bar to its end only while this is true and completionCount is above 1.
	 */
	public boolean completed;
	/**
	 * Counts completions for the fragment's whole life; nothing shown resets it.
	 */
	public int completionCount;

	/**
	 * Timer tasks run on the timer's own thread, so views are touched only through runOnUiThread.
	 * Ticks are dropped while getActivity() returns null.
	 */
	public static void scheduleUiUpdate(final AudioPreviewFragment fragment)
	{
		if (fragment.getActivity() != null)
			fragment.getActivity().runOnUiThread(new ProgressUpdater(fragment));
	}

	@Override
	public void onStart()
	{
		super.onStart();

		/*
		 * Setup auto-updater task
		 */
		progressTimer = new Timer();
		// Delay 0 and period 50 ms: the first refresh is posted at once, then about 20 per second
		// until onStop cancels the timer.
		progressTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				scheduleUiUpdate(AudioPreviewFragment.this);
			}
		}, 0, 50);

		/*
		 * Setup new MediaPlayer instance
		 * Prepare and set initial repeat and position
		 */
		try
		{
			player = new MediaPlayer();
			player.setDataSource(path);
			// prepare() is synchronous, so onStart waits here until the file is ready; setLooping
			// and seekTo follow it so they act on a prepared player.
			player.prepare();
			player.setLooping(repeating);
			// Resumes where the last onStop or saved state left off.
			player.seekTo(savedPosition);

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(final MediaPlayer mp)
				{
					// Once playback ends isPlaying is false, so the icon update below switches
					// back to the play image.
					completed = true;
					completionCount++;
					AudioPreviewFragment.this.updatePlayPauseIcon();
				}
			});
		}
		catch (final Exception e)
		{
			// Any failure in setup only prints and shows a toast; the timer keeps running.
			e.printStackTrace();
			showToast(R.string.preview_audio_toast_no_audio);
		}

		// One refresh is posted right away as well as the timer's ticks.
		if (getActivity() != null)
			getActivity().runOnUiThread(new ProgressUpdater(this));

		updatePlayPauseIcon();
		updateRepeatIcon();
	}

	@Override
	public void onPreferenceKeysChanged(ArrayList<String> preferenceKeys)
	{
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// A cancelled Timer cannot be scheduled again, which is why a fresh one is created in each
		// onStart.
		progressTimer.cancel();
		progressTimer.purge();
		progressTimer = null;

		/*
		 * Keep repeat and position for the next onStart, then release the player
		 */
		if (player != null)
		{
			// Read before stop and release, since a released player can no longer be queried.
			repeating = player.isLooping();
			savedPosition = player.getCurrentPosition();
			player.stop();
			player.release();
			player = null;
		}
	}

	public final void updatePlayPauseIcon()
	{
		if (player == null)
			return;

		playPauseButton.setImageResource(player.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
	}

	public final void updateRepeatIcon()
	{
		if (player == null)
			return;

		repeatButton.setImageResource(player.isLooping() ? R.drawable.ic_repeat : R.drawable.ic_repeat_off);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Without a player the values kept at onStop are saved.
		if (player != null)
		{
			repeating = player.isLooping();
			savedPosition = player.getCurrentPosition();
		}

		// These keys must match the ones read back in onCreateView.
		outState.putBoolean("isRepeating", repeating);
		outState.putInt("isHere", savedPosition);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View rootView = null;

		// Without "arg_path" nothing is inflated: a toast is shown and null is returned.
		if (getArguments().containsKey("arg_path"))
		{
			rootView = inflater.inflate(R.layout.fragment_tree_detail_audio, container, false);

			path = getArguments().getString("arg_path");

			seekBar = (SeekBar) rootView.findViewById(R.id.audio_progress);
			playPauseButton = (ImageButton) rootView.findViewById(R.id.audio_play_pause);
			repeatButton = (ImageButton) rootView.findViewById(R.id.audio_repeat);
			durationText = (TextView) rootView.findViewById(R.id.audio_duration);
			currentText = (TextView) rootView.findViewById(R.id.audio_current);
			final TextView typeText = (TextView) rootView.findViewById(R.id.resource_type);
			final TextView sizeText = (TextView) rootView.findViewById(R.id.resource_size);

			final ImageButton volumeButton = (ImageButton) rootView.findViewById(R.id.audio_volume);

			/*
			 * Setup click listeners on the buttons
			 */
			playPauseButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// Clearing completed on any press stops ProgressUpdater from pinning the bar
					// to the end once playback runs again.
					completed = false;

					if (player != null)
					{
						if (player.isPlaying())
							player.pause();
						else
						{
							// ProgressUpdater disables the bar while there is no player, so
							// starting re-enables it.
							seekBar.setEnabled(true);
							player.start();
						}
					}
					updatePlayPauseIcon();
				}
			});

			repeatButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// The change takes effect on the live player; repeating only picks it up at
					// onStop or onSaveInstanceState.
					player.setLooping(!player.isLooping());
					updateRepeatIcon();
				}
			});

			/*
			 * Seek the player while the user drags the seekbar
			 */
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
				{
					// ProgressUpdater's own setProgress calls also reach this listener; the
					// fromUser check keeps those ticks from seeking the player to where it already
					// is.
					if (fromUser)
					{
						if (player != null)
							player.seekTo(progress);

						AudioPreviewFragment.scheduleUiUpdate(AudioPreviewFragment.this);
					}
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar)
				{
					// Dragging pauses playback, and since onStopTrackingTouch is empty, playback
					// stays paused until play is pressed.
					if (player != null)
						player.pause();

					AudioPreviewFragment.scheduleUiUpdate(AudioPreviewFragment.this);
					AudioPreviewFragment.this.updatePlayPauseIcon();
				}

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar)
				{
				}
			});

			// ADJUST_SAME with FLAG_SHOW_UI opens the system volume panel for the music stream
			// without changing its level.
			volumeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				}
			});

			// The type label comes from the lowercased extension, so "Song.MP3" shows "MP3" and
			// ".mid" shows "MIDI"; any other extension leaves the label empty.
			String ext = "";
			final String lowerPath = path.toLowerCase();

			if (lowerPath.endsWith(".mp3"))
				ext = "MP3";
			else if (lowerPath.endsWith(".wav"))
				ext = "WAV";
			else if (lowerPath.endsWith(".ogg"))
				ext = "OGG";
			else if (lowerPath.endsWith(".aac"))
				ext = "AAC";
			else if (lowerPath.endsWith(".m4a"))
				ext = "M4A";
			else if (lowerPath.endsWith(".mid"))
				ext = "MIDI";

			typeText.setText(ext);
			// File.length() gives 0 for a file that does not exist, which is then shown as a zero
			// size.
			sizeText.setText(Formatter.formatFileSize(getActivity(), new File(path).length()));

			/*
			 * Restore saved repeat state and position
			 */
			if (savedInstanceState != null)
			{
				// These fields reach the player only in onStart, which applies them after prepare().
				repeating = savedInstanceState.getBoolean("isRepeating");
				savedPosition = savedInstanceState.getInt("isHere");
			}

			updateRepeatIcon();
		}
		else
			showToast(R.string.preview_audio_toast_no_audio);

		return rootView;
	}
}
