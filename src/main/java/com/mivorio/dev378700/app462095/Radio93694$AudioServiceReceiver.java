/*
 * Applies audio service broadcasts to the radio activity's controls. State changes toggle the play
 * and pause buttons, reset or keep the seek bar and time, and redraw the list. Position broadcasts
 * move the seek bar and the time text, and now-playing and error broadcasts replace the track
 * title. It reads and writes the activity's package-visible fields directly. Because it is
 * registered without a handler, it runs on the main thread, where those views live.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93694$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose fields and views this receiver updates; it is fixed at construction.
	 */
	final Radio93694 activity;
	
	public Radio93694$AudioServiceReceiver(Radio93694 context) {
		super();
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent broadcastIntent)
	{
		String intentAction = broadcastIntent.getAction();

		// ignore any broadcasts while another playlist is playing
        if (!activity.isPlayingThisPlaylist()) {
        	return;
        }

		BaseAdapter adapter;
		
		if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(intentAction)) {
			String state = broadcastIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
	   		broadcastIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

	   		// A missing state name ends handling before the list is redrawn, and so does an
	   		// unknown one below.
	   		if (state == null) {
	   			return;
	   		}

	   		PlaybackState newState;
	   		try {
	   			// valueOf needs the exact enum constant name, such as Playing. Any other text
	   			// throws, and the broadcast is then ignored.
	   			newState = PlaybackState.valueOf(state);
	   		} catch (IllegalArgumentException e) {
	   			return;
	   		}
			switch (newState)
	  		{
		  		// While preparing, the title comes from the service and the buttons act as if
		  		// playing, with the seek bar and time reset to zero.
		  		case Preparing:
		  	  		if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
		  	  		}

			  		activity.updatePlayPauseButtons(true);

	  				if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
		  		  		activity.progressTimer.stop();
		  				activity.currentTimeView.setVisibility(View.VISIBLE);
		  	  		}
	  				
	  				if (activity.seekBar != null) {
	  					activity.seekBar.setProgress(0);
	  				}
	  				activity.setCurrentTime("0:00");
					break;

		  		case Stopped:
	    			// The seek bar is looked up again here because onStop clears the cached
	    			// reference.
	    			if (activity.seekBar == null) {
		    			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		    		}
	  				if (activity.seekBar != null) {
	  					activity.seekBar.setProgress(0);
	  				}
  					activity.setCurrentTime("0:00");
	  	    		
	  				activity.updatePlayPauseButtons(false);

	  				if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
		  		  		activity.progressTimer.stop();
		  				activity.currentTimeView.setVisibility(View.VISIBLE);
		  	  		}

			  		// Clears the title unless it already shows the no-track text; a null
			  		// statusText leaves the title untouched.
			  		if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			  			activity.setTrackTitle("");
			  		}
					break;
			  		
				case Playing:
					// Playing refreshes the title, time and progress ticking through
					// updateNowPlaying.
					activity.updateNowPlaying();
			  		activity.updatePlayPauseButtons(true);
	
	  				if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
	  					activity.progressTimer.stop();
	  					activity.currentTimeView.setVisibility(View.VISIBLE);
	  				}
	  				break;

				case Paused:
			  		activity.updatePlayPauseButtons(false);
			  		// Paused is the only state that starts progressTimer; each other named state
			  		// stops it when the time view is cached.
			  		if (activity.progressTimer != null) {
			  			activity.progressTimer.start();
			  		}
					break;
					
				default:
					break;
	  		}
			// Every parsed state redraws the rows, including states the switch ignores, so row
			// contents can follow the new state.
			adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(intentAction)) {
			if (activity.seekBar != null) {
				// Both branches format the same position, and a missing extra reads as 0; only the
				// seek bar update depends on the view being cached.
				int position = broadcastIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
			else {
				int position = broadcastIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
		}
		else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
			String nowPlayingText = broadcastIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
			// Empty or missing text shows the no-track string. Non-empty text that arrives while
			// the service is stopped is blanked, unless the title already shows no-track.
			if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
				nowPlayingText = activity.getString(R.string.no_track);
			}
			else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
				// playback is stopped, so clear out the previous text
				if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
			}
		    activity.setTrackTitle(nowPlayingText);
		}
		else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(intentAction)) {
			// nothing to do
		}
		else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(intentAction)) {
			// show the error message as the status text
			String message = broadcastIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
			// A missing message leaves the current title in place.
			if (message != null) {
				activity.setTrackTitle(message);
			}
		}
	}
}
