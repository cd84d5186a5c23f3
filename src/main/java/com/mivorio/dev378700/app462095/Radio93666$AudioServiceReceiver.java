/*
 * Turns playback broadcasts from the audio service into updates of the Radio93666 screen: seek
 * bar, elapsed time, play and pause buttons, track title and list rows. The activity creates one
 * instance in onStart, registers it for five action strings and unregisters it in onStop, so it
 * only reacts while the activity is started. Every update is skipped unless the activity's
 * playlist matches the one the service holds, so playback of another playlist leaves this screen
 * alone. The receiver works directly on package-private activity fields such as seekBar,
 * progressTimer, currentTimeView and statusText, so those fields and the activity's helper methods
 * are its contract.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93666$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93666 activity;
	
	public Radio93666$AudioServiceReceiver(Radio93666 activity) {
		this.activity = activity;
	}

	/**
	 * Maps the STATE extra to a PlaybackState by exact enum constant name. A missing extra, or a
	 * name that matches no constant, yields null, and onReceive then ignores the broadcast instead
	 * of letting valueOf's exception escape.
	 */
	private static PlaybackState parseState(String stateText) {
		if (stateText == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateText);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Dispatches on the action string. Only STATE_CHANGED redraws the list afterwards, and
	 * TRACK_CHANGED is received but changes nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Only change the view if this playlist is playing
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				PlaybackState state = parseState(stateText);
				if (state == null) {
					return;
				}
				switch (state) {
				// Stopped resets the display to the start: seek bar and clock go to zero and the
				// play button shows.
				case Stopped:
					// onStop clears the cached seek bar, so it is looked up again here before it
					// is reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					// The timer that Paused starts is stopped and the time view is set visible, so
					// the clock shows steadily while stopped.
					if (activity.progressTimer != null &&
							activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it is not the no_track text, so that
					// placeholder stays on screen after a stop; a null statusText leaves the title
					// unchanged.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// Playing refreshes title and time from the service and asks for the pause button;
				// updatePlayPauseButtons checks again that this playlist is the one playing.
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null &&
							activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// Paused shows the play button and starts the repeating timer, which Playing,
				// Preparing and Stopped stop again.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				// Preparing takes the incoming track's title from the service, shows the pause
				// button and zeroes the seek bar and clock. Unlike Stopped, it does not look up a
				// missing seek bar.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null &&
							activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}
				// After any recognised state the list is redrawn so its rows reflect the new
				// state; the cast requires the list adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				// With a seek bar present the position extra drives both the bar and the clock.
				// The extra defaults to 0 when absent.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					// Same position extra as above, used here only for the clock.
					int duration = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(duration));
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty or missing text is replaced with the no_track string. Otherwise, if the
				// service reports Stopped and the title shows something other than that
				// placeholder, the title is blanked, the same rule the Stopped case applies.
				String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						if (activity.audioService.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(
									activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				// An error message from the service replaces the track title; a broadcast without
				// a message changes nothing.
				String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
