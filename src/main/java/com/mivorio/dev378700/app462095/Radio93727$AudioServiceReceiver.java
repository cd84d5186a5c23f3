package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/*
 * Handles changes to the audio service state 
 */
public class Radio93727$AudioServiceReceiver extends BroadcastReceiver {
    final Radio93727 activity;

    public Radio93727$AudioServiceReceiver(Radio93727 radio) {
        super();
        
        activity = radio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// If this activity is not playing the current playlist then ignore all of the events
		// from the audio service
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or not a PlaybackState name, so the
				// service must always send a valid constant name.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				case Preparing:
					// Update the track title so that the title does
					// not remain stale when skipping or back tracking.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					// Update the play and pause buttons
					activity.updatePlayPauseButtons(true);
					
					// Stop the progress timer
					activity.stopProgressTimer();
					
					// And reset the seek bar (if there is one) to zero
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
					
				case Stopped:
					// Reset the seek bar and the time
					activity.resetSeekBar();
					
					// And update the play buttons
					activity.updatePlayPauseButtons(false);
					
					// Stop the progress timer
					activity.stopProgressTimer();
					
					// Clear the status unless it shows "no track"
					if (activity.statusText != null && 
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				case Playing:
		            // Show the position
					activity.updateNowPlaying();
					
					// Update the play and pause buttons
					activity.updatePlayPauseButtons(true);
					
					// Stop the progress timer
					activity.stopProgressTimer();
					break;
					
				case Paused:
					// Update the play and pause buttons
					activity.updatePlayPauseButtons(false);
					
					// Start the progress timer
					activity.startProgressTimer();
					break;
				
				default:
					break;
				}
				
				// Any state change redraws the rows, since they may show per-track playing state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The seek position is in milliseconds and is used both as seek bar progress
					// and for the time text.
					int positionMsec = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(positionMsec);
					activity.setTimeText(TimeFormatter.format(positionMsec));
				}
				else {
					int positionMsec = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(positionMsec));
				}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// An empty text means nothing is loaded, and no_track is shown instead.
				if (text == null || text.length() == 0) {
					// Use 'no track' when the service goes away
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					// Only process this if the current status is not showing
					// "no track loaded"
					if (activity.statusText != null && 
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						// While stopped, a new text blanks the title unless no_track is already
						// showing.
						text = "";
					}
				}

				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String extra = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				if (extra != null) {
					activity.setTrackTitle(extra);
				}
			}
		}
	}
}
