/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's buttons,
 * seek bar, time text, title and list. The activity creates and registers one instance in onStart
 * and unregisters it in onStop. Every action is acted on only while the service's playlist matches
 * the activity's playlist, so broadcasts about another list change nothing. State changes switch
 * the play and pause buttons and start or stop the repeating seekUpdater task. Position changes
 * move the seek bar and time text, and text and error broadcasts rewrite the track title through
 * setTrackTitle.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93726$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93726 radio;
	public Radio93726$AudioServiceReceiver(Radio93726 radio) {
		super();
		this.radio = radio;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get extra data included in the Intent and update UI if playlist is active
		String action = intent.getAction();
		// isPlayingThisPlaylist is false when the service is unbound, when there is no playlist,
		// or when the service holds a different list. In all of those cases the whole broadcast is
		// ignored.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				int playerTypeValue = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// The state extra must be the exact name of a PlaybackState constant. Enum.valueOf
				// throws IllegalArgumentException for an unknown name and NullPointerException
				// when the extra is absent.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					case Playing:
						radio.updatePlaybackUi();
						radio.updatePlayPauseButtons(true);
						// While audio plays, the repeating task is stopped and the time view is
						// set visible, so the time shows steadily.
						if (radio.seekUpdater != null && radio.timeCurrentView != null) {
							radio.seekUpdater.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						// Only Paused starts the repeating task. The Playing, Stopped and
						// Preparing branches stop it again.
						if (radio.seekUpdater != null) {
				            radio.seekUpdater.start();
						}
						break;
					case Stopped:
						// onStop nulls the seek bar reference, so it may need a fresh lookup
						// before it is reset to zero.
						if (radio.seekBar == null) {
					        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setCurrentTime("0:00");
						radio.updatePlayPauseButtons(false);
						if (radio.seekUpdater != null && radio.timeCurrentView != null) {
							radio.seekUpdater.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The no-track text is left in place. Any other title is blanked when
						// playback stops.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					case Preparing:
						// Preparing shows the service's now-playing text and the pause button
						// straight away. Because the gate above already passed,
						// updatePlayPauseButtons(true) hides play. The position display is reset
						// to 0:00 for the coming track.
						if (radio.audioService != null) {
					        radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
				        radio.updatePlayPauseButtons(true);
						if (radio.seekUpdater != null && radio.timeCurrentView != null) {
							radio.seekUpdater.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
					        radio.seekBar.setProgress(0);
						}
				        radio.setCurrentTime("0:00");
						break;
				}
				// Each state broadcast ends by redrawing the list rows from the adapter, whatever
				// the state was.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				// One position value feeds both the seek bar progress and TimeFormatter.format, so
				// both use the same scale. A missing extra counts as position 0. Without a seek
				// bar, only the time text changes.
				if (radio.seekBar != null) {
		        	int seekPos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
			        radio.seekBar.setProgress(seekPos);
					radio.setCurrentTime(TimeFormatter.format(seekPos));
				} else {
		        	int seekPos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to the no-track string, and that string is
				// always shown.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null) {
						PlaybackState state = radio.audioService.getState();
						// This only applies when the service is bound. Without the service, the
						// incoming text is shown as it is.
						if (state == PlaybackState.Stopped) {
							// Once stopped, clear the title unless it already shows the no-track text
							if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								trackTitle = "";
							}
						}
					}
				}
				radio.setTrackTitle(trackTitle);
			} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title unchanged.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
