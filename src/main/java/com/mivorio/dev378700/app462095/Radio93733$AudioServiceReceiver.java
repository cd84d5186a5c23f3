/*
 * Updates the radio screen from the audio service's broadcasts, but only while the service is
 * playing this activity's own playlist, as checked through isServicePlayingPlaylist. The broadcast
 * action picks the path. State changes switch the play and pause buttons, the blinking time
 * display and the title. Position changes move the seek bar and the time label, and now-playing
 * text and error broadcasts replace the title. It reads and writes the activity's package-visible
 * fields such as seekBar, statusText and audioService directly, so it is registered in the
 * activity's onStart and unregistered in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93733$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose views and fields every broadcast updates; set once in the constructor.
	 */
	final Radio93733 radio;
	
	public Radio93733$AudioServiceReceiver(Radio93733 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		parseIntent(intent);
	}
	
	private void parseIntent(Intent intent) {
		String action = intent.getAction();

	    // When the service holds another playlist, or either side is null, every action below is
	    // ignored.
	    boolean serviceUsingPlaylist = radio.isServicePlayingPlaylist();
		if (serviceUsingPlaylist) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
    			intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
    			// The STATE extra must carry the exact name of a PlaybackState constant, because
    			// Enum.valueOf throws on null or an unknown name and nothing here catches it.
    			PlaybackState playerState = PlaybackState.valueOf(playerStateName);

    			switch (playerState) {
    			case Preparing:
    				if (radio.audioService != null) {
	    				radio.setTrackTitle(radio.audioService.getNowPlayingText());
    				}
    				
    				// Preparing already counts as playing, so the pause button shows while the
    				// track is being prepared.
    				radio.updatePlayPauseButtons(true);

    				radio.stopBlinking();
    				
    				// reset the position to zero
    				if (radio.seekBar != null) {
	    				// The seek bar may have been cleared in onStop, hence the null check; the
	    				// time label is reset either way.
	    				radio.seekBar.setProgress(0);
    				}
    				radio.setCurrentTime("0:00");
    				break;
    				
    			case Stopped:
    				radio.resetProgress();
    				radio.updatePlayPauseButtons(false);

    				radio.stopBlinking();
    				
    				// The title is cleared only when it is not already the no-track placeholder,
    				// so that placeholder stays on screen after a stop.
    				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
    					radio.setTrackTitle("");
    				}

    				break;

    			case Playing:
    				radio.updateNowPlaying();

    				radio.updatePlayPauseButtons(true);

    				radio.stopBlinking();
        			break;
        		
    			case Paused:
    				radio.updatePlayPauseButtons(false);
    				// Paused starts the progress poller that makes the time blink; every other
    				// handled state stops it.
    				radio.startBlinking();
    				
    				break;

    			default:
    				break;
    			}

                // Every state change redraws the list rows so they are rebuilt against the new
                // playback state.
                BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
                if (listAdapter != null) {
                	listAdapter.notifyDataSetChanged();
                }

			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {

				if (radio.seekBar != null) {
					// The position is read the same way in both branches; only the seek bar update
					// depends on the bar existing.
					int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// update the status text
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
					// When the service reports Stopped, a real title is replaced by an empty one
					// unless the screen already shows the no-track placeholder.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}

				radio.setTrackTitle(nowPlayingText);

			} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				// update the status text with the error message
				String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// A missing message leaves the current title untouched.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
