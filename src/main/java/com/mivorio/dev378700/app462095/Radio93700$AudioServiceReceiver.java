/*
 * Turns playback broadcasts from the audio service into updates on the radio screen. State changes
 * drive the play/pause buttons, seek bar, elapsed time and title. Position broadcasts update the
 * elapsed time, and text and error broadcasts replace the title. Every broadcast is ignored unless
 * isPlayingFromPlaylist finds that the activity's playlist matches the service's, so events for
 * another list never disturb this screen. The receiver writes straight into activity fields and
 * methods, and registerReceiver delivers it on the main thread by default.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93700$AudioServiceReceiver extends BroadcastReceiver {
    final Radio93700 activity;

    /**
     * Keeps the activity that takes all the UI updates; onStart creates one receiver per
     * registration.
     */
    public Radio93700$AudioServiceReceiver(Radio93700 anActivity) {
        super();
        activity = anActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
		        // valueOf needs the state extra to be an exact PlaybackState constant name; a
		        // missing extra or an unknown name throws instead of reaching default.
		        switch (PlaybackState.valueOf(stateName)) {
                        
                    // A new track is being prepared: show its title from the service, show pause,
                    // stop the progress timer and zero the position display before any position
                    // broadcast arrives.
                    case Preparing:
                        {
                            AudioService service = activity.audioService;
                            if (service != null) {
                                activity.setTrackTitle(service.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopProgressAndShowElapsed();

                            // Clear current info.
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            
                            activity.setElapsedText("0:00");
                            
                        }
                        break;
                        
                    // Stopped zeroes the seek bar and elapsed text through resetSeekBar and shows
                    // play, since updatePlayPauseButtons(false) hides pause.
                    case Stopped:
                        {
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopProgressAndShowElapsed();
                            // The title is cleared only when it isn't already the no-track text,
                            // so that message survives a stop; setTrackTitle also updates
                            // statusText, which this test reads.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                // Clear track title.
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                        
                    // refreshPlaybackUi re-reads the position from the service (and the title if
                    // the view isn't cached yet) and, while playing, schedules positionUpdater one
                    // second out.
                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressAndShowElapsed();
                        break;
                        
                    // Paused starts progressTimer, while Preparing, Stopped and Playing stop it,
                    // so among these states the timer runs only while paused.
                    case Paused:
                        {
                            activity.updatePlayPauseButtons(false);
                            activity.startProgressTimer();
                        }
                        break;

                    default:
                        break;
               }
                    
                // Every state change, including unknown ones that reach default, redraws the list
                // rows.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The seek bar and the elapsed text both take the same raw position; without a
                    // seek bar only the elapsed text changes, and a missing extra falls back to 0.
                    int seekPos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    
                    String timeStr = TimeFormatter.format(seekPos);
                    activity.setElapsedText(timeStr);
                }
                else {
                	int seekPos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);

                    String timeStr = TimeFormatter.format(seekPos);
                    activity.setElapsedText(timeStr);
                }            	
            }
	        else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	             String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
	             // Empty or missing text becomes the no-track message. Non-empty text is blanked
	             // when the service is stopped and the title shows something else: stopped with
	             // title "Song A" and new text "Song B" gives an empty title, but a title showing
	             // the no-track message is replaced by "Song B".
	             if (text == null || text.length() == 0) {
	                 text = activity.getString(R.string.no_track);
	             }
	        	 else {
	                 if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
	                     // Don't display anything.
	                     if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                         text = "";
	                     }
	                 }
	        	 }

	             activity.setTrackTitle(text);
	        }
            else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            	// Track changes need no handling here.
            }
	         else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
	         	// Error text replaces the title only when present; a missing message leaves the
	         	// title as it was.
	         	String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
	             if (text != null) {
	                 activity.setTrackTitle(text);
	         	}
	         }
        }
    }
}
