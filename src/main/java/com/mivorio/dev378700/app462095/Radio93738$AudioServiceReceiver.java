/*
 * Turns playback broadcasts from the audio service into updates on the radio activity's screen.
 * State changes switch the play and pause buttons, reset or keep the seek bar and time label, and
 * start or stop the activity's repeating timer. Position broadcasts move the seek bar and time
 * label, and now-playing-text and error broadcasts replace the track title. Nothing happens unless
 * the service's playlist matches the activity's own, so broadcasts about another playlist leave
 * this screen unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93738$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93738 activity;

	public Radio93738$AudioServiceReceiver(final Radio93738 radio93738) {
		activity = radio93738;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// This check is made once per broadcast and covers every action, including errors: when it
		// is false the whole broadcast is dropped.
		boolean playingThisPlaylist = activity.isPlayingThisPlaylist();

		if (playingThisPlaylist) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
						0);
				// A missing or unknown state name gives null, which ends handling before the list
				// adapter is notified.
				PlaybackState playbackState = parsePlaybackState(state);
				if (playbackState == null) {
					return;
				}
				switch (playbackState) {
				// Preparing takes the title from the service's now-playing text, shows the pause
				// button, stops the repeating timer that Paused starts and forces the time label
				// visible again.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Passing true is not enough by itself: updatePlayPauseButtons also requires
					// that the service is playing this playlist.
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");

					break;
				case Playing:
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null  && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// The seek bar is looked up again because onStop sets the field to null.
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null  && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when there is a status text and it is not the
					// no_track string, so a "no track" message stays on screen.
					if (activity.statusText == null
							|| activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
						// Preserve no track or waiting text
					} else {
						activity.setTrackTitle("");
					}
					break;
				// Paused is the only state that starts the repeating timer; Preparing, Playing and
				// Stopped stop it and make the time label visible.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				default:
					break;
				}

				// The cast relies on the list adapter being a BaseAdapter; refreshList installs a
				// PlaylistAdapter. Redrawing lets rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The position extra defaults to 0, so a broadcast without it resets the label
					// to the formatted zero position.
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					String duration = TimeFormatter.format(seekPosition);

					activity.setCurrentTime(duration);
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String trackTitle = intent
						.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// An empty or missing text is replaced by no_track. Otherwise, if the service
				// reports Stopped, the title is blanked unless the current status is null or
				// already no_track.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText == null
								|| activity.statusText
										.equals(activity
												.getString(R.string.no_track))) {
							// Preserve no track or waiting text
						} else {
							// Playback has stopped, so clear the track title
							trackTitle = "";
						}
					}
				}
				activity.setTrackTitle(trackTitle);
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Returns null for a null name or for any name that is not an exact, case-sensitive
	 * PlaybackState constant, because Enum.valueOf throws IllegalArgumentException for those.
	 */
	private static PlaybackState parsePlaybackState(String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(state);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
