/*
 * Turns playback broadcasts from the audio service into updates on the Radio93735 screen. It
 * handles state changes, position ticks, now-playing text and errors, and writes directly into the
 * activity's fields and helper methods, such as the title, time text, seek bar, play and pause
 * buttons, blink ticker and list adapter. Every action is ignored unless the service is playing
 * the activity's own playlist. An instance is created and registered in the activity's onStart and
 * unregistered in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93735$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93735 activity;

	public Radio93735$AudioServiceReceiver(Radio93735 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The isPlayingPlaylist check drops broadcasts about any other playlist the shared service
		// may be playing, so this screen never reflects foreign tracks.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant; valueOf
				// throws on a null or unknown name.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
					// A new track is starting, so the title is refreshed from the service and the
					// seek bar and time are reset to zero before any position broadcast arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updateControls(true);
						// The ticker is stopped and timeCurrent is set back to visible, so the
						// time text is not left hidden by the ticker's toggling.
						if (activity.ticker != null && activity.timeCurrent != null) {
							activity.ticker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
                        break;
					case Playing:
						activity.refreshNowPlaying();
						activity.updateControls(true);
						if (activity.ticker != null && activity.timeCurrent != null) {
							activity.ticker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						break;
					// Only the paused state starts the ticker; every other state stops it.
					case Paused:
						activity.updateControls(false);
						if (activity.ticker != null) {
							activity.ticker.start();
						}
						break;
					case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here before the
                        // reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
						activity.updateControls(false);
						if (activity.ticker != null && activity.timeCurrent != null) {
							activity.ticker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						// The title is kept when nothing is recorded or when it already reads the
						// no-track string; any other title is cleared to an empty string.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							break;
						}
						activity.setTrackTitle("");
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so that per-row playback indicators
				// follow the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra defaults to 0 and goes both to the seek bar and,
                // formatted by TimeFormatter, to the time text; without a seek bar only the text
                // is updated.
                if (activity.seekBar != null) {
                    int newPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPosition);
                    activity.setTimeText(TimeFormatter.format(newPosition));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string. If the service is stopped and
				// a real title is already shown, the incoming text is replaced by "" so a stopped
				// player shows a blank title, not the last track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							
						} else {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				// An error message replaces the track title; a null message leaves the title
				// unchanged.
				String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
