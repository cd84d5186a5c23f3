/*
 * Turns the audio service's broadcasts into screen updates on the activity that created it,
 * reading and writing the activity's package-visible fields directly. Every broadcast is ignored
 * unless the service is playing the activity's own playlist. State changes reset or restore the
 * seek bar, time label, play/pause buttons and title and then redraw the list; position changes
 * move the seek bar and time label; now-playing text and error messages replace the title. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93637$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio93637 activity;
	
	public Radio93637$AudioServiceReceiver(Radio93637 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final Radio93637 activity = this.activity;
			String action = intent.getAction();

			// Guards every branch, so broadcasts about another playlist cannot overwrite this
			// screen's controls.
			if (activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
					String stateText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
					intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
					// Enum valueOf throws if the STATE extra is missing or names no constant, so
					// senders must include a valid state name.
					PlaybackState state = PlaybackState.valueOf(stateText);
					switch (state) {
					case Stopped:
						// onStop clears the cached seek bar, so it is looked up again before being
						// reset to zero.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						activity.updatePlayPauseButtons(false);
						// Stops the repeating task started on pause and makes the time label
						// visible again.
						if (activity.progressUpdater != null && activity.timeCurrentView != null) {
							activity.progressUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it shows something other than the
						// no-track text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.timeCurrentView != null) {
							activity.progressUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.timeCurrentView != null) {
							activity.progressUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null) {
							activity.progressUpdater.start();
						}
						break;
					default:
						break;
					}
					// Redrawing the list lets the rows reflect the new playback state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
					// Without a seek bar, the time label is still updated from the same
					// SEEK_POSITION extra, which defaults to 0.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeCurrent(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
						activity.setTimeCurrent(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
					String trackTitle = null;
					// A missing or empty text shows the no-track string; a stopped service blanks
					// the title instead, unless the title already shows the no-track string.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						trackTitle = activity.getString(R.string.no_track);
					} else {
						trackTitle = nowPlayingText;
						if (activity.audioService != null) {
							PlaybackState state = activity.audioService.getState();
							if (state == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								trackTitle = "";
							}
						}
					}
					activity.setTrackTitle(trackTitle);
				} else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
					// TRACK_CHANGED reaches no branch; for ERROR, a null message leaves the title
					// unchanged.
					String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
	}
	
}
