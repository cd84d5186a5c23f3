/*
 * Turns AudioService broadcasts into UI updates on the Radio93644 activity it is built with. Each
 * broadcast is matched by its action string, and nothing is done unless isPlayingPlaylist says the
 * service is playing this activity's playlist. State changes set the title, the play/pause
 * buttons, the seek bar, the time text and the blinking, then redraw the list. Position changes
 * update the seek bar and time, now-playing changes set the title, and errors show their message
 * as the title. Every change goes through Radio93644's static helpers, which write shared activity
 * fields such as statusText, seekBar and currentTimeView.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Class to receive AudioService broadcasts */
public class Radio93644$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Set once by the constructor and dereferenced without a null check in onReceive, so it must
	 * never be null.
	 */
	final Radio93644 activity;
	
    /** Constructor */
	public Radio93644$AudioServiceReceiver(Radio93644 activity) {
		this.activity = activity;
	}
	
    /** Handle an incoming AudioService broadcast and update the UI */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (!activity.isPlayingPlaylist()) {
			// If activity is not playing the playlist, any events received
			// cannot apply to us. Skip them.
			
		} else if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
			intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// when the STATE extra is missing, so senders must always put a valid PlaybackState
			// name.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
			
			// A track is loading: show the service's now-playing text, show the pause button, end
			// any blinking and put the seek bar and time back at the start.
			case Preparing:
				if (activity.audioService != null) {
					Radio93644.setTrackTitleFor(activity, activity.audioService.getNowPlayingText());
				}
				Radio93644.updatePlayPauseButtonsFor(activity, true);
				Radio93644.stopBlinking(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				Radio93644.setTimeTextFor(activity, "0:00");
				break;
				
			// resetPosition also looks up the seek bar when it is not yet cached, then zeroes it
			// and the time text.
			case Stopped:
				Radio93644.resetPosition(activity);
				Radio93644.updatePlayPauseButtonsFor(activity, false);
				Radio93644.stopBlinking(activity);
				// Clear the title unless it already says that there is no track
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					Radio93644.setTrackTitleFor(activity, "");
				}
				break;
				
			case Playing:
				Radio93644.isSeekBarShown();
				Radio93644.isTimeShown();
				// Re-reads title, position and button state from the service; while playing it
				// also schedules the position updater.
				activity.updatePlaybackUi();
				Radio93644.updatePlayPauseButtonsFor(activity, true);
				Radio93644.stopBlinking(activity);
				break;
				
			// The play button returns and the time digits start blinking to mark the pause.
			case Paused:
				Radio93644.updatePlayPauseButtonsFor(activity, false);
				Radio93644.startBlinking(activity);
				break;
				
			default:
				break;
			}
			// Rows are redrawn after every state change so that per-row playback indicators follow
			// the new state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
		} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
			// A missing SEEK_POSITION extra counts as 0. Without a seek bar only the time text is
			// updated.
			if (activity.seekBar != null) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				Radio93644.setTimeTextFor(activity, Radio93644.formatTime(seekPosition));
			} else {
				Radio93644.isTimeShown();
				int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				Radio93644.setTimeTextFor(activity, Radio93644.formatTime(seekPosition));
			}
			
		} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Radio93644.isNowPlayingShown();
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
			// A null or empty text becomes the no-track string, which the Stopped branch and the
			// check below compare statusText against.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else {
				// Blanking happens only while the service is stopped and the title is set to
				// something other than the no-track string; in every other case the new text is
				// shown.
				if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// Player is stopped, so don't show what it would be playing
					nowPlayingText = "";
				}
			}
			Radio93644.setTrackTitleFor(activity, nowPlayingText);
			
		} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
			
		} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the current title unchanged.
			if (message != null) {
				Radio93644.setTrackTitleFor(activity, message);
			}
		}
	}
	
}
