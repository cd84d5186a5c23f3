/*
 * Turns the audio service's broadcasts into updates of the activity's play/pause buttons, title,
 * seek bar and time text. It works directly on that activity's package-visible fields. The action
 * string picks which update runs.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for AudioService status
 */
public class Radio93702$AudioServiceReceiver extends BroadcastReceiver {

	final Radio93702 radio;
	
	public Radio93702$AudioServiceReceiver(Radio93702 aRadio) {
		super();
		radio = aRadio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored unless the service's playlist matches the activity's own, so
		// events about another playlist leave this screen untouched.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				BaseAdapter theAdapter;
				// The state extra must name a PlaybackState constant; valueOf throws if it is
				// missing or unknown.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
		            radio.stopProgressTimer();
		            if (radio.seekBar != null) {
		            	radio.seekBar.setProgress(0);
		            }
		            radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.resetPosition();
					radio.updatePlayPauseButtons(false);
					radio.stopProgressTimer();
		            // The title is cleared only when it isn't already the no-track message, so
		            // that message stays visible after a stop.
		            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
		            	radio.setTrackTitle("");
		            }
					break;
				case Playing:
					Radio93702.usesSeekBar();
					Radio93702.showsElapsedTime();
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
		            radio.stopProgressTimer();
					break;
				// Paused starts the repeating progress task; Preparing, Stopped and Playing all
				// stop it.
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startProgressTimer();
					break;
				default:
					break;
				}
		        theAdapter = (BaseAdapter) radio.getListAdapter();
		        if (theAdapter != null) {
		        	theAdapter.notifyDataSetChanged();
		        }
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				// A broadcast without a seek position is treated as position 0.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					Radio93702.showsElapsedTime();
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { 
				Radio93702.showsNowPlayingText();
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track message. Non-empty text is replaced
				// by an empty string while the service is stopped and the title is not already
				// that message.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped &&
						radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				radio.setTrackTitle(nowPlayingText);
			} else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}

}
