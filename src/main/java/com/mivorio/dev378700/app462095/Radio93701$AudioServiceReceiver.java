/*
 * Mirrors the audio service's broadcasts onto the radio activity's controls. Playback state
 * changes, position updates, now-playing text and error messages each update the title, elapsed
 * time, seek bar, play/pause buttons or position timer. The activity registers it in onStart and
 * unregisters it in onStop. It reads and writes the activity's package-visible fields directly.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93701$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93701 radio;
	
	public Radio93701$AudioServiceReceiver(Radio93701 param) {
		radio = param;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are dropped unless the activity's playlist matches the one the service holds,
		// so playback of another playlist never changes this screen.
		boolean currentPlaylist = radio.isPlayingThisPlaylist();
		if (currentPlaylist) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or names no PlaybackState constant.
				switch(PlaybackState.valueOf(state)) {
				case Stopped  :
					// The seek bar is looked up again when needed because onStop clears the cached
					// reference.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setElapsedTime("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.positionTimer != null && radio.currentTimeView != null) {
						radio.positionTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					// On stop the title is blanked, unless it already shows the no-track text,
					// which is left in place.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				// Preparing shows the pause button and resets the clock and seek bar before any
				// position arrives.
				case Preparing :
					{
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						if (radio.positionTimer != null && radio.currentTimeView != null) {
							radio.positionTimer.stop();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setElapsedTime("0:00");
					}

					break;
				case Playing  :
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					if (radio.positionTimer != null && radio.currentTimeView != null) {
						radio.positionTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					break;
				// Paused is the one state that starts the position timer; Stopped, Preparing and
				// Playing stop it and leave the time view visible.
				case Paused   :
					radio.updatePlayPauseButtons(false);
					if (radio.positionTimer != null) {
						radio.positionTimer.start();
					}
					break;
				default :
					break;
				}
				// Redraws every row so that per-track state drawn by the adapter follows the new
				// playback state.
				BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// The same integer extra feeds both the seek-bar progress and the formatted
					// elapsed text; a missing extra reads as 0.
					int secPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(secPosition);
					radio.setElapsedTime(TimeFormatter.format(secPosition));
				}
				else {
					int secPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.setElapsedTime(TimeFormatter.format(secPosition));
				}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. Non-empty text is still
				// replaced by an empty title while the service is stopped and the title shows
				// something other than the no-track text.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				}
				else {
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				radio.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a missing message leaves the title as it
				// is.
				String errorMsg = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				if (errorMsg != null) {
					radio.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
