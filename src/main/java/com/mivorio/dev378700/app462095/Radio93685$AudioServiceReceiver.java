/*
 * Turns AudioService broadcasts into screen updates on a Radio93685 activity, writing straight
 * into its package-private views and calling its helpers. Every action is dropped unless
 * isPlayingPlaylist() holds, so playback of a different playlist never touches this screen.
 * STATE_CHANGED resets or refreshes the seek bar, time text, play/pause buttons and pause blink,
 * then redraws the list. POSITION_CHANGED moves the seek bar and time, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line. The activity creates and registers it
 * in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93685$AudioServiceReceiver extends BroadcastReceiver {
    final Radio93685 activity;

	public Radio93685$AudioServiceReceiver(Radio93685 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		final Radio93685 activity = this.activity;

		// Only react when the service is playing this activity's playlist

		if (activity.isPlayingPlaylist())
		{
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateName =
						intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");

				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

				// valueOf throws when the STATE extra is missing (NullPointerException) or names
				// no PlaybackState constant (IllegalArgumentException), so the sender must always
				// include a valid name.
				final PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state)
				{
					case Stopped:
						// The activity nulls seekBar in onStop, so it is looked up again here
						// before being reset to 0.
						if (activity.seekBar == null)
						{
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						activity.setTimeText("0:00");

						activity.updatePlayPauseButtons(false);

						// Stop the pause indicator and make sure the time is visible

						if (activity.progressUpdater != null)
						{
							// Stopping the blink and re-showing the time always happen together,
							// and both need the time view to exist.
							if (activity.currentTimeView != null)
							{
								activity.progressUpdater.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}

						// On stop the title is blanked, unless it already shows the no_track text,
						// which is kept.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;

					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);

						if (activity.progressUpdater != null)
						{
							if (activity.currentTimeView != null)
							{
								activity.progressUpdater.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}

						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						activity.setTimeText("0:00");
						break;

					case Playing:
						activity.refreshPlaybackUi();

						activity.updatePlayPauseButtons(true);

						// Stop the pause indicator and make sure the time is visible

						if (activity.progressUpdater != null)
						{
							if (activity.currentTimeView != null)
							{
								activity.progressUpdater.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);

						// Start the pause indicator

						if (activity.progressUpdater != null)
						{
							activity.progressUpdater.start();
						}
						break;

					default:
						break;
				}

				// Rows are redrawn after every state change so the list reflects the new playback
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action))
			{
				// A missing extra counts as 0. The position goes through TimeFormatter into the
				// time text whether or not the seek bar exists.
				final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				if (activity.seekBar != null)
				{
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no_track string. Otherwise, a stopped
				// service with a real title blanks the title, matching the Stopped case above.
				if (text == null || text.length() == 0)
				{
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null)
				{
					final PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Stopped &&
							activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						text = "";
					}
				}

				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action))
			{
				String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it is.
				if (error != null)
				{
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
