/*
 * Turns playback broadcasts from the audio service into updates on the Radio93716 screen: state
 * changes, seek position, now-playing text and errors. Nothing happens unless
 * isPlayingFromPlaylist confirms that the activity's list is the one the service plays. The
 * receiver writes straight into the activity's package-visible fields and helpers (seekBar,
 * progressPoller, timeCurrentView, setTrackTitle, setElapsedText, updatePlayButtons). It checks
 * views for null because onStop clears seekBar and the title view. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93716$AudioServiceReceiver
  extends BroadcastReceiver
{
  /**
   * Set once by the constructor; every UI change goes through this activity.
   */
  final Radio93716 activity;

  public Radio93716$AudioServiceReceiver(Radio93716 a) {
    this.activity = a;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (this.activity.isPlayingFromPlaylist()) {

      if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
        intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
        // Enum valueOf throws NullPointerException when the STATE extra is missing and
        // IllegalArgumentException for a name that is not a PlaybackState constant, so senders
        // must supply a valid name.
        PlaybackState newState = PlaybackState.valueOf(stateName);

        switch (newState) {
          case Playing:
            this.activity.updateNowPlaying();
            this.activity.updatePlayButtons(true);
            // Stops the poller that the Paused case starts and leaves the elapsed time visible
            // while playing.
            if (this.activity.progressPoller != null && this.activity.timeCurrentView != null) {
              this.activity.progressPoller.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;

          case Preparing:
            // The service's now-playing text is shown while preparing, and the seek bar and time
            // restart at 0:00 for the new track.
            if (this.activity.audioService != null) this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
            this.activity.updatePlayButtons(true);
            if (this.activity.progressPoller != null && this.activity.timeCurrentView != null) {
              this.activity.progressPoller.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }

            if (this.activity.seekBar != null) this.activity.seekBar.setProgress(0);
            this.activity.setElapsedText("0:00");
            break;

          case Paused:
            this.activity.updatePlayButtons(false);
            if (this.activity.progressPoller != null) this.activity.progressPoller.start();
            break;

          case Stopped:
            // onStop nulls seekBar, so it is looked up again here before the reset.
            if (this.activity.seekBar == null) this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
            if (this.activity.seekBar != null) this.activity.seekBar.setProgress(0);
            this.activity.setElapsedText("0:00");
            this.activity.updatePlayButtons(false);
            if (this.activity.progressPoller != null && this.activity.timeCurrentView != null) {
              this.activity.progressPoller.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // The title is cleared unless it already shows the no_track text, which is kept.
            if (this.activity.statusText != null && !this.activity.statusText
              .equals(this.activity.getString(R.string.no_track))) {
              this.activity.setTrackTitle("");
            }
            break;
        }

        // Every state change redraws the list rows so they reflect the new playback state.
        BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
        if (listAdapter != null)
        {
          listAdapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.activity.seekBar != null) {
          // A missing SEEK_POSITION extra counts as 0, and the elapsed text is updated even when
          // there is no seek bar.
          int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);

          this.activity.seekBar.setProgress(seekPosition);
          this.activity.setElapsedText(TimeFormatter.format(seekPosition));
        } else {
          int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
          this.activity.setElapsedText(TimeFormatter.format(position));
        }
      } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

        String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
        // An empty or missing text becomes the no_track string. A real text that arrives while the
        // service is Stopped clears the title instead, matching the Stopped case, but if the title
        // already reads no_track the new text is shown.
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = this.activity.getString(R.string.no_track);
        } else if (this.activity.audioService != null && this.activity.audioService
          .getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText
          .equals(this.activity.getString(R.string.no_track))) {
          nowPlaying = "";
        }
        this.activity.setTrackTitle(nowPlaying);
      } else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action) &&
        "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
        if (errorMessage != null)
          this.activity.setTrackTitle(errorMessage);
      }
    }
  }
}
