/*
 * Mirrors the audio service's playback broadcasts onto the Radio93698 screen, but only while the
 * screen's playlist matches the service's queue. State changes switch the play and pause buttons,
 * start or stop the progress indicator task, reset the seek bar and time label, and then redraw
 * the list rows. Position broadcasts move the seek bar and the time text. Now-playing and error
 * broadcasts set the title line. The receiver reads and writes the activity's package-visible
 * fields directly and calls its update methods.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93698$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The owning activity. Radio93698.onStart creates and registers this receiver, and onStop
	 * unregisters it.
	 */
	final Radio93698 radio;

	public Radio93698$AudioServiceReceiver(Radio93698 _radio) {
		radio = _radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts are ignored while the service plays some other queue, so that queue's state
		// never overwrites this screen's controls.
		if (radio.isPlayingFromPlaylist()) {

			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// valueOf needs the exact constant name. A missing STATE extra throws
				// NullPointerException, and an unknown name throws IllegalArgumentException.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
					// Only Paused starts the indicator task. The other states stop it and set the
					// time label VISIBLE.
					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.progressIndicator != null) {
							radio.progressIndicator.start();
						}
						break;
				case Playing:
					radio.updatePlaybackUi();

					radio.updatePlayPauseButtons(true);
					
					// Both views are checked because currentTimeView is found lazily by
					// setCurrentTime and may still be null.
					if (radio.progressIndicator != null && radio.currentTimeView != null) {
						radio.progressIndicator.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					break;
				case Preparing:

					// Preparing takes the title from the service and puts the seek bar and time
					// back at zero.
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.progressIndicator != null && radio.currentTimeView != null) {
						radio.progressIndicator.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);								
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					break;
				case Stopped:
					// Radio93698.onStop clears seekBar, and this is the only place that looks it
					// up again, so it is fetched before the reset.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.progressIndicator != null && radio.currentTimeView != null) {
						radio.progressIndicator.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);	
					}
					
					// The title is blanked on stop unless it is null or already shows the no-track
					// placeholder, so the placeholder survives a stop.
					if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
					} else {
						radio.setTrackTitle("");
					}
					break;
				}
				
				// Runs after every state case, so rows that draw per-item playback state are
				// refreshed.
				BaseAdapter adapter = ((BaseAdapter) radio.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// The position extra defaults to 0. The time label is updated even when the
					// seek bar is not available.
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setCurrentTime(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(position));
				}

			} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String msg = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track placeholder. When the service is
				// stopped, any other title is blanked instead, which keeps this path consistent
				// with the Stopped case.
				if (msg == null || msg.length() == 0) {
					msg = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						msg = "";
					}
				}
				
				radio.setTrackTitle(msg);

			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// An error replaces the title only when the broadcast carries a message.
				if (message != null) {
					radio.setTrackTitle(message);
				}

			} 
		}
		
	}

}
