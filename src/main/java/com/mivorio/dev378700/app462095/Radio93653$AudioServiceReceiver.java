/*
 * Updates the radio activity's playback controls from audio service broadcasts, and acts only
 * while the activity's playlist matches the one the service holds. The intent action picks the
 * branch. State changes drive the play and pause buttons, seek bar, time text, title and progress
 * timer. Position changes move the seek bar and time text, and now-playing text and errors rewrite
 * the title line. All display work goes through Radio93653's static helpers, which reach the
 * activity's private methods, and each state change ends by redrawing the list rows.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
	 * Receives new results from playing items.
	 */
	public class Radio93653$AudioServiceReceiver extends BroadcastReceiver {
		final Radio93653 radioActivity;

		public Radio93653$AudioServiceReceiver(Radio93653 activity) {
			super();
			this.radioActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Broadcasts are dropped entirely when the service holds a different playlist, so a
			// service playing something else never repaints this screen.
			if (this.radioActivity.isPlayingThisPlaylist()) {
				// react to the intent
				if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
					final PlaybackState state;
					String stateName;

					stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
					intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
					
					// valueOf needs the STATE extra to be the exact name of a PlaybackState
					// constant; a missing or unknown name throws instead of reaching the default
					// branch.
					state = PlaybackState.valueOf(stateName);
					
					switch (state) {
					case Stopped:
						// A stop sets the seek bar and time text back to zero, switches to the
						// play button and halts the timer. The title is blanked only when it is
						// not the no_track prompt, so that prompt survives a stop.
						Radio93653.resetSeekBar(this.radioActivity);
						Radio93653.showPlaying(this.radioActivity, false);
						// stop the progress indicator
						Radio93653.stopProgressTimer(this.radioActivity);
						// clear the track title area unless it asks the user to select a track
						if ((this.radioActivity.statusText != null)
								&& (this.radioActivity.statusText.equals(this.radioActivity.getString(R.string.no_track)) == false)) {
							Radio93653.showTrackTitle(this.radioActivity, "");
						}
						break;
					case Preparing:
						// Preparing shows the service's now-playing text at once and zeroes the
						// seek bar and time text, so the previous track's position is not left on
						// screen while the next one loads.
						if (this.radioActivity.audioService != null) {
							Radio93653.showTrackTitle(this.radioActivity, this.radioActivity.audioService.getNowPlayingText());
						}
						// update the play button
						Radio93653.showPlaying(this.radioActivity, true);
						// stop the progress indicator
						Radio93653.stopProgressTimer(this.radioActivity);
						if (this.radioActivity.seekBar != null) {
							this.radioActivity.seekBar.setProgress(0);
						}
						Radio93653.showTimeText(this.radioActivity, "0:00");
						break;
					case Playing:
						Radio93653.showsArtwork();
						Radio93653.showsElapsedTime();
						// refresh all title info
						this.radioActivity.refreshPlaybackUi();
						// update play button
						Radio93653.showPlaying(this.radioActivity, true);
						// stop progress indicator
						Radio93653.stopProgressTimer(this.radioActivity);
						break;
					case Paused:
						// Paused is the only state that starts the progress timer; every other
						// handled state stops it, so the timer runs only while playback is paused.
						Radio93653.showPlaying(this.radioActivity, false);
						// start progress indicator
						Radio93653.startProgressTimer(this.radioActivity);
						break;
					default:
						break;
					}
					// The rows are redrawn after every state change, including states that take
					// the default branch, so each row is rebuilt against the new state.
					BaseAdapter ia = (BaseAdapter) this.radioActivity.getListAdapter();
					if (ia != null) {
						ia.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar reference stays null until resetSeekBar looks it up, and
					// becomes null again after onStop; in that case only the time text changes.
					// The SEEK_POSITION extra defaults to 0 when absent.
					if (this.radioActivity.seekBar != null) {
						final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
						this.radioActivity.seekBar.setProgress(position);
						Radio93653.showTimeText(this.radioActivity, Radio93653.formatPosition(position));
					}
					else {
						Radio93653.showsElapsedTime();
						final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
						Radio93653.showTimeText(this.radioActivity, Radio93653.formatPosition(position));
					}
				}
				else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Radio93653.showsNowPlayingText();
					String title = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");

					// A missing or empty text shows the no_track prompt. Otherwise, when the
					// service is stopped, the title is blanked unless it already shows that
					// prompt: "News" arriving while stopped with the title "Song" leaves the title
					// empty.
					if ((title == null) || (title.length() == 0)) {
						title = this.radioActivity.getString(R.string.no_track);
					}
					else if ((this.radioActivity.audioService != null)
							&& (this.radioActivity.audioService.getState() == PlaybackState.Stopped)) {
						if ((this.radioActivity.statusText != null)
								&& (this.radioActivity.statusText.equals(this.radioActivity.getString(R.string.no_track)) == false)) {
							title = "";
						}
					}

					Radio93653.showTrackTitle(this.radioActivity, title);
				}
				else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
					// no action taken
				}
				else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
					final String msg = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");

					// An error broadcast without a message leaves the title line unchanged.
					if (msg != null) {
						Radio93653.showTrackTitle(this.radioActivity, msg);
					}
				}
			}
		}
	}
