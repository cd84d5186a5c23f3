/*
 * Turns the audio service's broadcasts into UI updates on the owning Radio93638 activity. Every
 * intent is dropped unless the service is currently playing the activity's own playlist. After
 * that, the action picks a branch. A state change resets or refreshes the title, the play/pause
 * buttons, the seek bar and the time text, then redraws the list. A position change moves the seek
 * bar and the time text. New now-playing text replaces the title, and an error message is shown as
 * the title. All work goes through the owner's fields and its static show* helpers, so any view
 * may still be null and is checked or looked up first.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93638$AudioServiceReceiver extends BroadcastReceiver {
        final Radio93638 owner;
        
        public Radio93638$AudioServiceReceiver(Radio93638 i_owner) {
            owner = i_owner;
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // isPlayingThisPlaylist is false while no service is bound, so broadcasts that arrive
            // before binding are ignored rather than queued.
            if (!owner.isPlayingThisPlaylist())
                return;

            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				@SuppressWarnings("unused")
                int playerType = intent.getIntExtra
                (
                    "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                    0
                );

                // Enum valueOf throws if the STATE extra is missing or names no PlaybackState, and
                // nothing here catches it, so the sender must always supply a valid state name.
                final PlaybackState playbackState = PlaybackState.valueOf(stateString);
                
                switch (playbackState) {
                // Preparing shows the service's now-playing text and the pause button, and rewinds
                // the seek bar and time text to the start before any position arrives.
                case Preparing:
                    if (owner.audioService != null) {
                        Radio93638.showTrackTitle(owner, owner.audioService.getNowPlayingText());
                    }
                    Radio93638.showPlayingButtons(owner, true);
                    // The repeating task is only started in the Paused branch. Stopping it here
                    // and forcing the time view visible ends that paused-state behaviour; this is
                    // skipped when either the task or the view is absent.
                    if (owner.seekUpdater != null && owner.currentTimeView != null) {
                            owner.seekUpdater.stop();
                        owner.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if ( owner.seekBar != null) {
                        owner.seekBar.setProgress(0);
                    }
                    Radio93638.showCurrentTime(owner, "0:00");
                    break;
                case Stopped:
                    // onStop sets seekBar to null and nothing else looks it up again, so the
                    // Stopped branch finds the view itself before rewinding it.
                    if (owner.seekBar == null)
                        owner.seekBar = (SeekBar)owner.findViewById(R.id.seekbar);
                    if (owner.seekBar != null) {
                        owner.seekBar.setProgress(0);
                    }
                    Radio93638.showCurrentTime(owner, "0:00");
                    Radio93638.showPlayingButtons(owner, false);
                    if (owner.seekUpdater != null && owner.currentTimeView != null) {
                        owner.seekUpdater.stop();
                        owner.currentTimeView.setVisibility(View.VISIBLE);
                    }
                
                    // The title is blanked only when a status text exists and is not the no_track
                    // placeholder, so the placeholder stays visible after a stop.
                    if (owner.statusText != null)
                    if (!owner.statusText.equals(owner.getString(R.string.no_track)))
                    	Radio93638.showTrackTitle(owner, "");
			    	
                    break;
                case Paused:
                    Radio93638.showPlayingButtons(owner, false);
                    
                    // Paused is the one state that starts the repeating task; every other state
                    // branch stops it.
                    if (owner.seekUpdater != null)
                        owner.seekUpdater.start();
                    break;
                case Playing:
                    // updatePlaybackUi refreshes the time from the service's position and
                    // schedules positionUpdater one second later while the service reports it is
                    // playing.
                    owner.updatePlaybackUi();
                    Radio93638.showPlayingButtons(owner, true);
                    if (owner.seekUpdater != null && owner.currentTimeView != null) {
                        owner.seekUpdater.stop();
                        owner.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
                }
                
                // The list is redrawn after every state change, including unknown states, so each
                // row can reflect the new playback state.
                BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches show the same SEEK_POSITION through TimeFormatter; the seek bar is
                // moved only when it exists, and a missing extra reads as 0.
                if (owner.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);

                    owner.seekBar.setProgress(seekPosition);
                    Radio93638.showCurrentTime(owner, TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    Radio93638.showCurrentTime(owner, TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to the no_track string rather than clearing the
				// title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
				    nowPlayingText = owner.getString(R.string.no_track);
				} else {
				    // When the service is Stopped and the current title is not the placeholder,
				    // the incoming text is replaced by an empty title instead of being displayed.
				    if (owner.audioService != null) {
	                    PlaybackState playbackState = owner.audioService.getState();
	                    if (playbackState == PlaybackState.Stopped)
	                    	if (owner.statusText != null)
	                    	if (!owner.statusText.equals(owner.getString(R.string.no_track)))
		        		    	nowPlayingText = "";
                    }
				}
				Radio93638.showTrackTitle(owner, nowPlayingText);
                
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra
                (
                    "com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE"
                );
                // A null error message is ignored, leaving the current title in place;
                // TRACK_CHANGED above is matched but does nothing.
                if (errorMessage != null) {
                    Radio93638.showTrackTitle(owner, errorMessage);
                }
            }
        }
    }
