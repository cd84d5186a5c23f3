/*
 * Turns the audio service's broadcasts into view updates on a Radio93730 activity by writing
 * directly to its package-visible fields such as seekBar, progressTicker and audioService. A
 * broadcast is dropped unless the activity's playlist matches the service's, so a service busy
 * with another list leaves this screen alone. A state change sets the play and pause buttons, the
 * progress ticker and the clock, then redraws the list. Position broadcasts move the seek bar, and
 * text and error broadcasts rewrite the title through setTrackTitle, which keeps statusText in
 * step.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles updates from the audio playback service.
 */
public class Radio93730$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93730 activity;

	public Radio93730$AudioServiceReceiver(Radio93730 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Checked once per broadcast; updatePlayPauseButtons applies the same test again, so pause
        // can show only for this playlist.
        final boolean playingThisPlaylist = this.activity.isPlayingThisPlaylist();
		if (playingThisPlaylist) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String oldState = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no constant, so
				// senders must include a valid state name. States not listed fall to the default,
				// and then only the list redraw runs.
				switch (PlaybackState.valueOf(oldState)) {
					default: {
						break;
					}
					// Paused shows the play button and starts progressTicker; the other listed
					// states stop it.
					case Paused: {
						this.activity.updatePlayPauseButtons(false);
		                if (this.activity.progressTicker != null) {
	                		this.activity.progressTicker.start();
						}
				        break;
					}
					// A track is about to start: the title comes from the service, and the seek
					// bar and clock go back to zero.
					case Preparing: {
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
		                if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
			                this.activity.progressTicker.stop();
			                this.activity.currentTimeView.setVisibility(View.VISIBLE);
		                }
		                if (this.activity.seekBar != null) {
					        this.activity.seekBar.setProgress(0);
		                }
		                this.activity.setCurrentTimeText("0:00");
						break;
					}
					case Playing: {
						this.activity.refreshPlaybackUi();
						this.activity.updatePlayPauseButtons(true);
		                if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
			                this.activity.progressTicker.stop();
			                this.activity.currentTimeView.setVisibility(View.VISIBLE);
		                }
		                break;
					}
					// onStop clears seekBar, so it is looked up again before being reset.
					case Stopped: {
		                if (this.activity.seekBar == null) {
		        			this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
		                }
		                if (this.activity.seekBar != null) {
					        this.activity.seekBar.setProgress(0);
		                }
		                this.activity.setCurrentTimeText("0:00");
				        this.activity.updatePlayPauseButtons(false);
		                if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
			                this.activity.progressTicker.stop();
			                this.activity.currentTimeView.setVisibility(View.VISIBLE);
		                }
	            		// The title is blanked only when it shows something other than the
	            		// no-track text, so that message survives a stop.
	            		if (this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
	            		}
	            		else {
			        		this.activity.setTrackTitle("");
	            		}
						break;
					}
				}
	    		// Redraws the rows after every state change, including states the switch does not
	    		// list.
	    		BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
	    		if (baseAdapter != null) {
		    		baseAdapter.notifyDataSetChanged();
	    		}
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
	            if (this.activity.seekBar != null) {
		            // A missing extra gives 0, so the bar and clock fall back to the start.
		            int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
			        this.activity.seekBar.setProgress(seekPosition);
			        this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
	            }
	            else {
			        this.activity.setCurrentTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
	            }
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track message. A non-empty text is replaced
				// by an empty title while the service is stopped and the title already shows
				// something other than no-track.
				if (title == null || title.length() == 0) {
					title = this.activity.getString(R.string.no_track);
				}
				else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
        			title = "";
				}
				this.activity.setTrackTitle(title);
			}
			else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String errorTitle = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				if (errorTitle != null) {
	                this.activity.setTrackTitle(errorTitle);
				}
			}
		}
	}
}
