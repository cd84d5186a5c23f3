/*
 * Turns audio-service broadcasts into updates of the activity's player controls. It acts only
 * while the service is playing the activity's own playlist, so broadcasts about any other playlist
 * are dropped. A state change sets the play/pause buttons, seek bar, elapsed-time label and timer,
 * then redraws the list so the rows follow the new state. Position changes move the seek bar and
 * time label, and now-playing text and error messages go to the title view. The activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93723$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and helpers every branch reads and writes; set once in the
	 * constructor.
	 */
	final Radio93723 activity;

	public Radio93723$AudioServiceReceiver(Radio93723 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String serviceAction = intent.getAction();
		// isPlayingPlaylist is false while the service reference is null or the two playlists do
		// not match, so every action below is skipped in those cases.
		if (activity.isPlayingPlaylist() == true) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(serviceAction) == true) {
				String state = intent
						.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// valueOf throws on a null or unknown name, so a STATE_CHANGED broadcast without a
				// valid state extra ends in an exception rather than being ignored.
				PlaybackState playerState = PlaybackState
						.valueOf(state);
				switch (playerState) {
				// Preparing: show the new title and the pause button, stop the timer started in
				// the Paused case, and reset the bar and label to zero before playback begins.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if ((activity.seekTimer != null) && (activity.timeCurrentView != null)) {
						// Stopping the timer and then forcing the label visible leaves the label
						// shown, whatever the timer last did to it.
						activity.seekTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.showElapsedTime("0:00");
					break;
				case Stopped:
					// The seek bar is looked up again here because onStop clears the cached
					// reference.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.showElapsedTime("0:00");
					activity.updatePlayPauseButtons(false);
					if ((activity.seekTimer != null) && (activity.timeCurrentView != null)) {
						activity.seekTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// On stop the title is blanked, but a title that already shows the no-track
					// string is kept as the placeholder; a null statusText is also left alone.
					if ((activity.statusText != null) && 
							(activity.statusText.equals(activity.getString(R.string.no_track)) == 
									false)) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// Playing: updateNowPlaying restores the elapsed time and schedules the
					// position updater.
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if ((activity.seekTimer != null)
							&& (activity.timeCurrentView != null)) {
						activity.seekTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					// Paused: show the play button and start the timer, which the other states
					// stop again.
					activity.updatePlayPauseButtons(false);
					if (activity.seekTimer != null) {
						activity.seekTimer.start();
					}
					break;
				default:
					break;
				}
				// Every state redraws all rows so the list reflects the new playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED"
					.equals(serviceAction) == true) {
				// The same seek position feeds both the bar progress and the formatted label; a
				// missing extra reads as 0, so the label shows the formatted value of 0.
				if ((activity.seekBar != null)) {
					int seekPos = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.showElapsedTime(TimeFormatter.format(seekPos));
				} else {
					int seekPos = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.showElapsedTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(serviceAction) == true) {
				String trackTitle = intent
						.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string. When the service is stopped,
				// real text is blanked unless the title already shows the no-track string,
				// matching the Stopped case.
				if ((trackTitle == null) || (trackTitle.length() == 0)) {
					trackTitle = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlaybackState.Stopped)){
					if ((activity.statusText != null) && 
							(activity.statusText.equals(activity.getString(R.string.no_track)) == 
									false)) {
						trackTitle = "";
					}
				}
				activity.setTrackTitle(trackTitle);
			} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(serviceAction) == true) {
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(serviceAction) == true) {
				String text = intent
						.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if (text != null) {
					activity.setTrackTitle(text);
				}
			}
		}
	}
}
