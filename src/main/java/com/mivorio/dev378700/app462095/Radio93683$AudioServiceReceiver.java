/*
 * Turns playback broadcasts from the audio service into updates of Radio93683's controls.
 * onReceive first checks that the service is playing the activity's own playlist. It then branches
 * on the action: state changes redraw the play/pause buttons, blinking, title and progress, and
 * then the list. Position changes move the seek bar and elapsed time, while now-playing text and
 * error messages go to the track title. All view work goes through the static bridges on
 * Radio93683, which reach its private views.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93683$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93683 activity;
	public Radio93683$AudioServiceReceiver(Radio93683 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are ignored, so this screen only reflects playback of
		// the list it shows.
		if (activity.isPlayingThisPlaylist()) {
			// Now that we've checked this, see what kind of intent was received
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				int streamTypeInt = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or names no PlaybackState constant.
				PlaybackState playerState = PlaybackState.valueOf(state);
				switch (playerState) {
					case Preparing: {
						// Preparing shows the service's text, the pause button and a zeroed
						// position before any audio arrives.
						if (activity.audioService != null) Radio93683.showTrackTitle(activity, activity.audioService.getNowPlayingText());
						Radio93683.showPlayPause(activity, true);
						Radio93683.stopBlinking(activity);
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						Radio93683.showCurrentTime(activity, "0:00");
						break;
					}
					case Stopped: {
						Radio93683.resetProgress(activity);
						Radio93683.showPlayPause(activity, false);
						Radio93683.stopBlinking(activity);
						// After a stop the title is blanked, unless it is unset or already shows
						// the no_track string.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
						} else {
							Radio93683.showTrackTitle(activity, "");
						}
						break;
					}
					case Playing: {
						Radio93683.showsSeekBar();
						Radio93683.showsElapsedTime();
						// updateNowPlaying re-reads the position and schedules the one-second
						// progress updater while playing.
						activity.updateNowPlaying();
						Radio93683.showPlayPause(activity, true);
						Radio93683.stopBlinking(activity);
						break;
					}
					case Paused: {
						Radio93683.showPlayPause(activity, false);
						Radio93683.startBlinking(activity);
						break;
					}
					default: {
						break;
					}
				}
				// The list is redrawn after every state change handled above, including the
				// default case.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the elapsed-time text follows the position; formatTime
				// turns it into text of the same form as the 0:00 used at reset.
				if (activity.seekBar != null) {
					int newPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPosition);
					Radio93683.showCurrentTime(activity, Radio93683.formatTime(newPosition));
				} else {
					Radio93683.showsElapsedTime();
					int newPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					Radio93683.showCurrentTime(activity, Radio93683.formatTime(newPosition));
				}
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio93683.showsNowPlayingText();
				String newText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no_track string; when the service is stopped and
				// a real title is showing, the title is blanked instead, matching the Stopped
				// case.
				if (newText == null || newText.length() == 0) {
					newText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						newText = "";
					}
				}
				Radio93683.showTrackTitle(activity, newText);
			} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title as it is.
				if (error != null) Radio93683.showTrackTitle(activity, error);
			}
		}
	}
}
