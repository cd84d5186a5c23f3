/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's play and
 * pause buttons, seek bar, time text and title. The activity creates this receiver in onStart with
 * a filter for the state, position, now-playing-text, track and error actions, and unregisters it
 * in onStop. onReceive drops every broadcast unless the service's playlist matches the activity's,
 * as judged by isPlayingThisPlaylist. It writes the activity's package-private fields directly. A
 * state broadcast ends by refreshing the list adapter so the rows redraw for the new state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93678$AudioServiceReceiver
		extends BroadcastReceiver

{

	/**
	 * Activity whose fields and helpers each branch reads and writes, such as seekBar,
	 * timeUpdater, timeCurrentView, audioService and statusText.
	 */
	final Radio93678 activity;

	public Radio93678$AudioServiceReceiver(Radio93678 activity) {
		super();

		this.activity = activity;
	}

	/**
	 * Maps the STATE extra to a PlaybackState by enum name and returns null for a missing or
	 * unknown name, so a malformed broadcast is dropped instead of throwing. Because valueOf is
	 * case-sensitive, "Paused" gives Paused while "paused" gives null.
	 */
	private static PlaybackState parseState(String stateName) {
		if (stateName == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// A broadcast about another playlist must not change this screen, so every action is
		// ignored unless the service is using this activity's playlist.
		if (!activity.isPlayingThisPlaylist()) {
			return;
		}

		if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
			intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
			PlaybackState state = parseState(stateName);
			if (state == null) {
				return;
			}
			switch (state) {
			case Preparing:
				// Preparing to play music, so show some text while buffering
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}

				// Passing true shows pause and hides play, because updatePlayPauseButtons also
				// confirms that this playlist is the service's.
				activity.updatePlayPauseButtons(true);
				// Stops the repeating task that the Paused case starts and forces the time view
				// visible. Both steps happen only when the time view has already been found.
				if (activity.timeUpdater != null) {
					if (activity.timeCurrentView != null) {
						activity.timeUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
				}
				if (activity.seekBar != null) {
					// A track is being prepared, so the seek bar and the time text are reset to
					// the start.
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				break;

			case Playing:
				// Reloads title, position and buttons from the service, and schedules
				// positionUpdater when the service reports it is playing.
				activity.updatePlaybackUi();
				activity.updatePlayPauseButtons(true);
				if (activity.timeUpdater != null) {
					if (activity.timeCurrentView != null) {
						activity.timeUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
				}
				break;

			case Paused:
				// Paused starts the repeating time task. Preparing, Playing and Stopped stop it
				// again, but only when timeCurrentView is set.
				activity.updatePlayPauseButtons(false);
				if (activity.timeUpdater != null) {
					activity.timeUpdater.start();
				}
				break;

			case Stopped: // Player was stopped
				// onStop clears seekBar, so it is looked up again from the layout before it is
				// reset.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.timeUpdater != null) {
					if (activity.timeCurrentView != null) {
						activity.timeUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
				}
				// Clears the title after a stop unless it already shows the no-track text.
				// statusText holds whatever setTrackTitle last wrote.
				if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;

			default:
				break;
			}

			// Tell the list view to update its contents
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			// Rows take their look from the playlist's state, so the adapter is told to redraw
			// after any state change.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
			// A new seek position was sent, so update our seek bar and time
			if (activity.seekBar != null) {
				// A missing position extra counts as 0. The same value drives the seek bar and the
				// formatted time, and only the time text is updated when there is no seek bar.
				int newPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(newPosition);
				activity.setTimeText(TimeFormatter.format(newPosition));
			} else {
				int newPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormatter.format(newPosition));
			}
		} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// The now playing text changed, so redraw it
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
			// An absent or empty text shows the no-track string. A real text is blanked while the
			// service is stopped, unless the title already shows the no-track string, which
			// matches the Stopped case above.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null) {
					if (activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
			}

			activity.setTrackTitle(nowPlayingText);

		} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do for track changes here.
		} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
			// Only a present error message replaces the title; a null message leaves the title as
			// it is.
			String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				// Show the error message
				activity.setTrackTitle(errorMessage);
			}
		}

	}
}
