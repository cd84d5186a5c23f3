/*
 * Turns playback-service broadcasts into updates of the activity's player controls. onReceive does
 * nothing unless the activity's playlist matches the service's, as isPlaylistActive checks. It
 * then branches on the action. State changes drive the play and pause buttons, the blinking time,
 * the seek bar and the title; position changes move the seek bar and time label; now-playing text
 * and error messages go to the title. The activity registers it in onStart for these actions and
 * unregisters it in onStop, and it reaches the activity's private members through the static
 * access helpers.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93719$AudioServiceReceiver extends BroadcastReceiver {
	final Radio93719 activity;

	public Radio93719$AudioServiceReceiver(Radio93719 activity) {
		this.activity = activity;
	}

	/**
	 * Maps the STATE extra to a PlaybackState constant by its exact enum name, so "Paused" gives
	 * Paused but "paused" gives null. A missing or unknown name also yields null, and onReceive
	 * then drops the broadcast.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null)
			return null;
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		// Broadcasts about a playlist other than the one shown are dropped, so the controls only
		// mirror the service while it plays this activity's playlist.
		if (this.activity.isPlaylistActive()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(intentAction)) {
				String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
				PlaybackState state = parseState(stateName);
				if (state == null)
					return;
				switch (state) {
					// A new track is starting: show the service's title, switch to the pause
					// button, stop blinking and reset the seek bar and time to zero.
					case Preparing:
						if (this.activity.audioService != null)
							Radio93719.accessSetTrackTitle(this.activity, this.activity.audioService
									.getNowPlayingText());
						Radio93719.accessUpdatePlayPauseButtons(this.activity, true);
						Radio93719.stopTimeBlinking(this.activity);
						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);
						Radio93719.accessSetCurrentTime(this.activity, "0:00");
						break;
					// Stopped clears seek and time and shows play; the title is blanked unless it
					// already shows the no-track text.
					case Stopped:
						Radio93719.resetSeekPosition(this.activity);
						Radio93719.accessUpdatePlayPauseButtons(this.activity, false);
						Radio93719.stopTimeBlinking(this.activity);

						String statusText = this.activity.statusText;
						if (statusText != null && !statusText
								.equals(this.activity.getString(R.string.no_track))) {
							Radio93719.accessSetTrackTitle(this.activity, "");
						}
						break;
					// updateProgress refreshes the title, time and buttons, and keeps polling
					// while the service plays.
					case Playing:
						Radio93719.accessIsScanSupported();
						Radio93719.accessIsStream();
						this.activity.updateProgress();
						Radio93719.accessUpdatePlayPauseButtons(this.activity, true);
						Radio93719.stopTimeBlinking(this.activity);
						break;
					// Paused shows the play button and starts the repeating seekUpdater that
					// blinks the time label.
					case Paused:
						Radio93719.accessUpdatePlayPauseButtons(this.activity, false);
						Radio93719.startTimeBlinking(this.activity);
						break;
					default:
						break;
				}
				// The list is redrawn after every parsed state, including ones with no case, so
				// rows can show the new playback state; a null state returned earlier and skips
				// this.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(intentAction)) {
                // The SEEK_POSITION extra, 0 when absent, is formatted for the time label; the
                // seek bar moves only once it has been found, otherwise just the label changes.
                if (activity.seekBar != null) {
                    int intExtra = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(intExtra);
                    Radio93719.accessSetCurrentTime(activity, Radio93719.accessFormatTime(intExtra));
                } else {
                    Radio93719.accessIsStream();
                    Radio93719.accessSetCurrentTime(activity, Radio93719.accessFormatTime(intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
                }
			} else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                Radio93719.accessShowsNowPlayingText();
                String s = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. While the service is stopped,
                // any other text becomes empty unless the title already reads no-track, matching
                // the Stopped branch.
                if (s == null || s.length() == 0) {
                    s = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                    String statusText = activity.statusText;
                    if (statusText != null && !statusText.equals(activity.getString(R.string.no_track)))
                        s = "";
                }
                Radio93719.accessSetTrackTitle(activity, s);
			} else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(intentAction)) {
				// Track changes need no handling here.
			} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(intentAction)) {
				// An error message replaces the title; a broadcast without one leaves the title
				// unchanged.
				String stringExtra = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				if (stringExtra != null) {
					Radio93719.accessSetTrackTitle(activity, stringExtra);
				}
			}
        }
    }
}
