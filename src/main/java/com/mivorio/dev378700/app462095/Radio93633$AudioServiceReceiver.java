/*
 * Receives the audio service's broadcasts and mirrors them onto the Radio93633 screen: play/pause
 * buttons, seek bar, elapsed time, track title and list rows. Each broadcast is ignored unless the
 * service is working on the activity's own playlist. The receiver reads and writes the activity's
 * package-visible fields directly, so it must be given a live activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles broadcasts from the audio service
 */
public class Radio93633$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity to receive broadcasts
	 */
	final Radio93633 activity;
	/**
	 * Creates a new receiver for the specified activity
	 * @param activity The activity to receive broadcasts
	 */
	public Radio93633$AudioServiceReceiver(Radio93633 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Every branch sits behind this check, so broadcasts about some other playlist leave the
		// screen unchanged.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				// Enum valueOf throws if the STATE extra is missing or names no PlaybackState
				// constant, so the sender must always include a valid name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					// The progress timer runs only while paused. Stopping it here also forces the
					// time view visible, so the time is never left hidden.
					if (activity.progressTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				// The seek bar is looked up lazily because onStop drops the cached reference.
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.statusText != null) {
						// The title is blanked on stop unless it already reads the "no track"
						// text, so that placeholder stays on screen.
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change, even an unhandled one, so their
				// per-track state stays current.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, which shows as "0:00"; the time
					// text is updated even when there is no seek bar.
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String track = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// A null or empty now-playing text shows the "no track" string instead.
				if (track == null || track.length() == 0) {
					track = activity.getString(R.string.no_track);
				} else {
					// Text arriving after a stop is blanked unless the title already shows "no
					// track", the same rule the Stopped case follows.
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								track = "";
							}
						}
					}
				}
				activity.setTrackTitle(track);
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// An ERROR broadcast without a message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
