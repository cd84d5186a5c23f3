/*
 * Turns the audio service's broadcasts into updates of the radio screen, but only while the
 * service's playlist matches the screen's playlist; otherwise every broadcast is ignored. State
 * changes set the title, the play/pause buttons, the progress timer and the seek bar, then redraw
 * the list. Position changes rewrite the time text, text changes rewrite the title, and errors put
 * the message in the title. All view work goes through Radio93647's static helpers, which look
 * views up lazily and skip missing ones.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93647$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93647 radio;

	public Radio93647$AudioServiceReceiver(Radio93647 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
				// constant, so every STATE_CHANGED sender must include a valid name.
				PlaybackState state = PlaybackState.valueOf(stateStr);
				switch (state) {
					// setPlayingState(true) shows the pause button here because this whole branch
					// runs only while the service is on this playlist; the seek bar and time are
					// rewound for the track being prepared.
					case Preparing:
						if (radio.audioService != null) {
							Radio93647.updateTrackTitle(radio, radio.audioService.getNowPlayingText());
						}
						Radio93647.setPlayingState(radio, true);
						Radio93647.stopProgressTimer(radio);
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						Radio93647.updateTimeText(radio, "0:00");
						break;
						
					case Playing:
						Radio93647.isSeekable();
						Radio93647.showsElapsedTime();
						radio.updateNowPlaying();
						Radio93647.setPlayingState(radio, true);
						Radio93647.stopProgressTimer(radio);
						break;
						
					// Paused is the only state that starts the repeating timer; Preparing, Playing
					// and Stopped stop it, and stopping also makes the time view visible again.
					case Paused:
						Radio93647.setPlayingState(radio, false);
						Radio93647.startProgressTimer(radio);
						break;
						
					case Stopped:
						Radio93647.resetProgress(radio);
						Radio93647.setPlayingState(radio, false);
						Radio93647.stopProgressTimer(radio);
						// The title is blanked only when it holds some text other than the
						// no-track string, so a shown no-track message survives a stop.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							Radio93647.updateTrackTitle(radio, "");
						}
						break;

					default:
						break;
				}

				// Rows are redrawn after every state change so a list built from the playlist
				// reflects the new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches write the same formatted time; only the first also moves the seek
				// bar, which stays null until resetProgress looks it up and again after onStop
				// clears it.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio93647.updateTimeText(radio, Radio93647.formatTime(position));
				}
				else {
					Radio93647.showsElapsedTime();
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					String timeText = Radio93647.formatTime(position);
					Radio93647.updateTimeText(radio, timeText);
				}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio93647.showsNowPlayingText();
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no-track string; otherwise, while the service is
				// Stopped, the title is blanked unless it already shows no-track, the same rule
				// the Stopped state applies.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				}
				else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				Radio93647.updateTrackTitle(radio, nowPlayingText);
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					Radio93647.updateTrackTitle(radio, errorMessage);
				}
			}
		}
	}
}
