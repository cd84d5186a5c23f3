/*
 * Turns playback broadcasts from the audio service into UI updates on the owning Radio93682
 * activity. onReceive first drops every broadcast unless the activity's playlist matches the
 * service's. It then branches on the action: state changes set the play/pause buttons, seek bar
 * and blink timer and redraw the list, and position changes move the seek bar and time text.
 * Now-playing and error broadcasts replace the track title. The activity registers this receiver
 * in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A wrapper for the broadcast receiver used to receive audio services broadcasts.
 */
public class Radio93682$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity, fixed at construction; onReceive reads and writes its package-visible
	 * fields such as statusText, seekBar and audioService directly.
	 */
	final Radio93682 activity;
	
	public Radio93682$AudioServiceReceiver(Radio93682 activity) {
		this.activity = activity;
	}
	
    /**
	 * This is a broadcast receiver that listens for messages sent from the
	 * audio service.
    */
	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts about another playlist are ignored, so a service busy with a different
        // playlist cannot change this screen; everything is also dropped while audioService is
        // still null, because isPlayingThisPlaylist needs the bound service.
        if (!activity.isPlayingThisPlaylist()) {
        	return;
        }
        if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
        	final String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
        	@SuppressWarnings("unused")
			final int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

            // valueOf throws when the STATE extra is missing or is not a PlaybackState name, so
            // every STATE_CHANGED sender must include a valid name.
            switch (PlaybackState.valueOf(state)) {
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopProgressTimer();
				// A stop blanks the title unless it already shows the no-track string, which is
				// kept on screen.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				
				activity.updatePlayPauseButtons(true);
				activity.stopProgressTimer();
				// Preparing resets the seek bar and time to zero before the new track reports any
				// position.
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
		    	activity.setCurrentTimeText("0:00");
				break;
			case Playing:
				// Playing refreshes title, time and buttons and stops the paused blink so the time
				// text stays visible.
				activity.updateProgress();
				
				activity.updatePlayPauseButtons(true);
				activity.stopProgressTimer();
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				// Only Paused starts the repeating blink of the time text; the other handled
				// states stop it.
				activity.startProgressTimer();
				break;
			default:
				break;
			}

        	// Every state broadcast redraws the rows so they reflect the new state; the cast
        	// requires the list adapter to be a BaseAdapter.
        	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        	if (adapter != null) {
            	adapter.notifyDataSetChanged();
        	}
        } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
        	// Without a seek bar only the time text changes; a missing SEEK_POSITION extra reads
        	// as position 0.
        	if (activity.seekBar != null) {
				final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
            	activity.seekBar.setProgress(position);
            	activity.setCurrentTimeText(TimeFormatter.format(position));
	        } else {
	        	activity.setCurrentTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
	        }
        	
        } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
            // An empty or missing text falls back to the no-track string, while a real text is
            // blanked when the service is Stopped and the title shows something other than
            // no-track, matching the Stopped case above.
            if (text == null || text.length() == 0) {
                text = activity.getString(R.string.no_track);
            } else {
            	if (activity.audioService != null && activity.audioService.getState() ==
            			PlaybackState.Stopped) {
            		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            			text = "";
            		}
            	}
            }
            activity.setTrackTitle(text);
        	
        } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
        	// Track changes need no handling here.
        	
        } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
        	final String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");

        	// A null message leaves the current title unchanged.
        	if (message != null) {
				activity.setTrackTitle(message);
        	}
        }
    }
}
