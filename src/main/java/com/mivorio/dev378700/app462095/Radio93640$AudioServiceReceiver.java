/*
 * Turns the audio service's broadcasts into updates of the owning activity's controls: track
 * title, play and pause buttons, seek bar, elapsed-time text and the playback timer. Every action
 * is ignored unless activity.isServicePlaying() reports that the service holds the activity's own
 * playlist, so broadcasts about another playlist leave the screen alone. STATE_CHANGED switches on
 * the new playback state and then has the list adapter redraw its rows. POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED and ERROR each update text only, and any other action passes through
 * with no effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93640$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio93640 activity;
    
    public Radio93640$AudioServiceReceiver(Radio93640 activity2) {
		super();
		this.activity = activity2;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// This gate applies to every action below, including error messages.
		if (activity.isServicePlaying()) {
		
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String newStateStr = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// valueOf needs the extra to hold the exact name of a PlaybackState constant; a
				// missing or unknown name throws instead of being skipped.
				PlaybackState state = PlaybackState.valueOf(newStateStr);
				
				switch (state) {
				// Preparing shows the pause button as if already playing, takes the title from the
				// service, and resets progress and time to zero for the new track.
				case Preparing:
			        if (activity.audioService != null) {
			        	activity.setTrackTitle(activity.audioService.getNowPlayingText());
			        }
			    	activity.updatePlayPauseButtons(true);
					// The time view is forced visible after the timer stops, so it stays shown
					// once the timer that Paused starts is no longer running.
					if (activity.playbackTimer != null && activity.timeCurrentView != null) {
						activity.playbackTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00"); 
					break;
				case Stopped:
					// onStop sets seekBar to null, so the seek bar is looked up again here before
					// it is reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00"); 
			    	activity.updatePlayPauseButtons(false);
					if (activity.playbackTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.playbackTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// statusText holds the last title passed to setTrackTitle; the title is
					// blanked only when it is not already the no-track text.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
				{
			    	// Paused is the only state that starts the playback timer; each other state
			    	// stops it.
			    	activity.updatePlayPauseButtons(false);
					if (activity.playbackTimer != null) {
						activity.playbackTimer.start();
					}
				}
				break;
				case Playing:
				{
			    	// refreshPlaybackUi re-reads the position from the service and, while audio
			    	// plays, schedules the next position update.
			    	activity.refreshPlaybackUi();
			    	activity.updatePlayPauseButtons(true);
					if (activity.playbackTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.playbackTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
				default:
					break;
				}
			
				// Rows are redrawn after every state change so the list shows the new state of the
				// current track.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				// The time text follows the broadcast position even when no seek bar is available;
				// the seek bar is updated only when it exists.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} 
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text falls back to the no-track string. A real text is
				// blanked while the service is stopped, unless the title already shows the
				// no-track string.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) { 
					if (activity.audioService.getState() == PlaybackState.Stopped && 
							activity.statusText != null && 
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}
				
				activity.setTrackTitle(nowPlaying);
				
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				
				// A broadcast without a message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
