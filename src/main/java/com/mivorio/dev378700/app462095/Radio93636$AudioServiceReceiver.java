package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Forwards audio service broadcasts to the activity's controls. It is created and registered in
 * onStart and unregistered in onStop.
 */
public class Radio93636$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio93636 activity;
	
	/**
	 * Creates a receiver bound to the given activity.
	 */
	public Radio93636$AudioServiceReceiver(Radio93636 activity) {
		this.activity = activity;
	}
	
	/**
	 * Handles audio service updates.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Watch for updates on this service
		String action = intent.getAction();
        // Broadcasts about a playlist other than the one shown are ignored, so its controls never
        // show another list's playback.
        if (!this.activity.isPlayingCurrentPlaylist())
        	return;
        
    	if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
    		String status = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
    		// The player type is read but not used.
    		intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
    		// valueOf throws if the state extra is null or not a PlaybackState name, so the sender
    		// must always include a valid state.
    		PlaybackState state = PlaybackState.valueOf(status);
    		switch (state) {
			case Preparing:
				if (this.activity.audioService != null)
					this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
				
				// Update the play/pause buttons
				this.activity.updatePlayPauseButtons(true);
				
				// Show the timer
				this.activity.stopProgressTicker();
    			
				// Clear the play progress
				if (this.activity.seekBar != null) {
					this.activity.seekBar.setProgress(0);
				}
				this.activity.setElapsedText("0:00");
				break;
			case Stopped:
				// Reset the seek bar and clear the text
				this.activity.resetProgress();
				
				// Update the play/pause buttons
				this.activity.updatePlayPauseButtons(false);
				
				// Show the timer
				this.activity.stopProgressTicker();
				
				// Update the status
				if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
					this.activity.setTrackTitle("");
				}
    			break;
			case Playing:
				// Refresh the playback UI
				this.activity.updatePlaybackUi();
				
				// Update the play/pause buttons
				this.activity.updatePlayPauseButtons(true);
				
				// Show the timer
				this.activity.stopProgressTicker();
				break;
    		case Paused:
    			// Update the UI
    			this.activity.updatePlayPauseButtons(false);
    			
    			// Blink the timer
    			this.activity.startProgressTicker();
    			break;
    		default:
    			break;
    		}
    		
    		// Refresh the list to show the selection
    		BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
    		if (listAdapter != null)
    			listAdapter.notifyDataSetChanged();
    	}
    	else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
    		if (this.activity.seekBar != null) {
    			// Update the current elapsed time
    			int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
    			this.activity.seekBar.setProgress(position);
    			this.activity.setElapsedText(TimeFormatter.format(position));
    		}
    		else {
    			// Update the current elapsed time
    			int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
    			this.activity.setElapsedText(TimeFormatter.format(position));
    		}
    	}
    	else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    		String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
    		if (nowPlaying == null || nowPlaying.length() == 0)
    			nowPlaying = this.activity.getString(R.string.no_track);
    		else {
    			// After a stop, late title updates are blanked so the cleared title is not filled
    			// in again.
    			if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
    				&& (this.activity.statusText != null
    				&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
    				nowPlaying = "";
    			}
    		}
    		this.activity.setTrackTitle(nowPlaying);
    	}
    	else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
    	}
    	else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
    		// Show the error as the track title
    		String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
    		if (error != null)
    			this.activity.setTrackTitle(error);
    	}
	}
}
