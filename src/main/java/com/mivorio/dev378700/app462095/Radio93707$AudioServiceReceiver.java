/*
 * Turns the audio service's broadcasts into updates of the owning Radio93707 screen. State changes
 * drive the play/pause buttons, seek bar, elapsed-time text and blink timer; position changes move
 * the seek bar and time; text changes and errors set the track title. Every action is ignored
 * unless the activity's playlist matches the one the bound service plays, so broadcasts about
 * another playlist leave this screen alone. The receiver reads and writes the activity's
 * package-private fields directly and relies on lazy view lookups, since onStop clears cached
 * views.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93707$AudioServiceReceiver extends
		BroadcastReceiver {
	final Radio93707 activity;

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingPlaylist is false while audioService is null, so broadcasts that arrive before
		// the service reference is set are dropped.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold a PlaybackState constant name, because Enum.valueOf
				// throws on a null or unknown string.
				switch (PlaybackState.valueOf(stateName)) {
				// Preparing resets the display for the new track: the title comes from the
				// service, the pause button is shown, and the seek bar and time go back to 0:00.
				case Preparing:
					if (this.activity.audioService != null)
						this.activity.setTrackTitle(this.activity
								.audioService.getNowPlayingText());
					this.activity.updatePlayPauseButtons(true);
					// Each state except Paused stops playbackTimer and sets the time view visible
					// again.
					if ((this.activity.playbackTimer != null)
							&& (this.activity.timeCurrentView != null)) {
						this.activity.playbackTimer.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText("0:00");
					break;
				case Playing:
					this.activity.updateNowPlaying();
					this.activity.updatePlayPauseButtons(true);
					if ((this.activity.playbackTimer != null)
							&& (this.activity.timeCurrentView != null)) {
						this.activity.playbackTimer.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				// Paused is the only state here that starts playbackTimer, and it swaps the pause
				// button back to play.
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					if (this.activity.playbackTimer != null) {
						this.activity.playbackTimer.start();
					}
					break;
				case Stopped:
					// onStop nulls seekBar, so it is looked up again here before being reset.
					if (this.activity.seekBar == null) {
						this.activity.seekBar = ((SeekBar) this.activity
								.findViewById(R.id.seekbar));
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText("0:00");
					this.activity.updatePlayPauseButtons(false);
					if ((this.activity.playbackTimer != null)
							&& (this.activity.timeCurrentView != null)) {
						this.activity.playbackTimer.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it already shows the no_track text, which is
					// kept as it is.
					if (this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity
									.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}

					break;
				default:
					break;
				}

				// The list is redrawn after every state change so its rows can reflect the new
				// playback state.
				BaseAdapter adapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				// SEEK_POSITION defaults to 0 when absent, and the time text is updated even when
				// no seek bar is present.
				if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
					if (this.activity.seekBar != null) {
						int playbackPosition = intent
								.getIntExtra(
										"com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
										0);
						this.activity.seekBar.setProgress(playbackPosition);
						this.activity.setTimeText(TimeFormatter.format(playbackPosition));
					} else {
						int playbackPosition = intent
								.getIntExtra(
										"com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
										0);
						this.activity.setTimeText(TimeFormatter.format(playbackPosition));
					}
				} else {
					if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED"
							.equals(action)) {
						String status = intent
								.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
						// An empty or missing text shows no_track. Otherwise, if the service
						// reports Stopped and the title is not already no_track, the title is
						// blanked. Example: text "Song" arriving while Stopped with title "Song"
						// sets "".
						if (status == null || status.length() == 0) {
							status = this.activity
									.getString(R.string.no_track);
						} else if (this.activity.audioService != null) {
							PlaybackState state = this.activity.audioService
									.getState();
							if (state == PlaybackState.Stopped
									&& this.activity.statusText != null
									&& !this.activity.statusText
											.equals(this.activity
													.getString(R.string.no_track))) {
								status = "";
							}
						}
						this.activity.setTrackTitle(status);
					} else {
						if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED"
								.equals(action)) {
						} else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
							// ERROR_MESSAGE replaces the title only when the extra is present; a
							// missing extra leaves the current title.
							String status = intent
									.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
							if (status != null)
								this.activity.setTrackTitle(status);
						}
					}
				}
			}
		}
	}

	/**
	 * The activity passes itself, and every callback dereferences this field without a null check,
	 * so it must not be null.
	 */
	public Radio93707$AudioServiceReceiver(Radio93707 activity) {
		this.activity = activity;
	}
}
