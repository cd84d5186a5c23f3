/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. Every
 * broadcast is dropped unless the activity's playlist matches the one the service holds, so a
 * service playing another list never touches this screen. State changes drive the play and pause
 * buttons, seek bar, time text, title and the repeating time updater, and then redraw the list.
 * Position, now-playing text and error broadcasts each update a single control. The receiver
 * reaches straight into package-private activity fields, so those fields must keep their names,
 * and any of them may be null until first looked up.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93717$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor. Every handler dereferences it without a null check, so the
     * receiver must be built with a live activity.
     */
    final Radio93717 activity;

    public Radio93717$AudioServiceReceiver(Radio93717 activity) {
        this.activity = activity; // Remember the activity instance
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist also returns false while the activity holds no service, so
        // broadcasts that arrive before binding are ignored.
        if (!this.activity.isPlayingThisPlaylist()) {
            // Do nothing if the audio is not playing for this playlist
            return;
        }

        if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
            String stName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
            // Enum valueOf throws if the STATE extra is missing or is not exactly a PlaybackState
            // constant name such as "Paused".
            switch (PlaybackState.valueOf(stName)) {
            case Stopped:
                // Reset the seek bar and time
                if (activity.seekBar == null) {
                    // The seek bar field is cleared in the activity's onStop, so it is looked up
                    // again here before the reset. The other branches only use the seek bar if it
                    // is already cached.
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) { 
                    activity.seekBar.setProgress(0);
                }
                this.activity.setTimeText("0:00");
                this.activity.updatePlayPauseButtons(false);
                if (this.activity.timeCurrentView != null && activity.progressUpdater != null) {
                    activity.progressUpdater.stop();
                    activity.timeCurrentView.setVisibility(View.VISIBLE); 
                }

                // Blanks the title unless it already shows the no-track text. A stop therefore
                // keeps that message but drops a stale track name, and a null title is left alone.
                if (this.activity.statusText != null
                        && !this.activity.statusText.equals(activity.getString(R.string.no_track))) {
                    this.activity.setTrackTitle("");
                }
                break;
            case Playing:
                // The refresh also re-reads the position and schedules the position updater when
                // the service reports it is playing.
                this.activity.refreshNowPlaying(); 
                this.activity.updatePlayPauseButtons(true);
                if (this.activity.timeCurrentView != null && activity.progressUpdater != null) {
                    // Stop blinking the time
                    activity.progressUpdater.stop();
                    this.activity.timeCurrentView.setVisibility(View.VISIBLE); 
                }
                break;
            case Preparing:
                // On preparing, the title comes straight from the service and the seek bar and
                // time restart from zero. Unlike the stopped case, the seek bar is not looked up
                // again if it is not cached.
                if (this.activity.audioService != null) {          
                    this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                }

                this.activity.updatePlayPauseButtons(true);
                if (this.activity.timeCurrentView != null && activity.progressUpdater != null) {
                    // Stop blinking the time
                    this.activity.progressUpdater.stop();
                    this.activity.timeCurrentView.setVisibility(View.VISIBLE); 
                }
                // Reset the seek bar and time
                if (this.activity.seekBar != null) { 
                    this.activity.seekBar.setProgress(0);
                }
                this.activity.setTimeText("0:00");
                break;
            case Paused:
                this.activity.updatePlayPauseButtons(false);
                // Paused is the only state here that starts the repeating updater. The other
                // handled states stop it when the time view exists and make the time text visible
                // again.
                if (this.activity.progressUpdater != null) {
                    this.activity.progressUpdater.start();            
                }
                break;
            default:
                break;
            }
            // Runs after every state, including unhandled ones, so the list redraws after any
            // state change. The cast requires the list adapter to be a BaseAdapter.
            BaseAdapter ba = (BaseAdapter) this.activity.getListAdapter();
            if (ba != null) {
                ba.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
            // Process a position change to update seek bar 
            if (this.activity.seekBar != null) {
                // A missing SEEK_POSITION extra reads as 0, and the same value drives both the
                // seek bar and the time text.
                int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeText(TimeFormatter.format(position));
            } else {
                // Without a cached seek bar only the time text is updated; the seek bar is not
                // looked up in this branch.
                int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                this.activity.setTimeText(TimeFormatter.format(position));
            }
        } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String msg = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no-track string. Otherwise, while the service is
            // stopped and the title is not already the no-track string, the title is blanked:
            // stopped with title "Song A" and new text "Song B" gives "".
            if (msg == null || msg.length() == 0) {
                msg = activity.getString(R.string.no_track);
            } else if (this.activity.audioService != null
                    && this.activity.audioService.getState() == PlaybackState.Stopped
                    && this.activity.statusText != null
                    && !this.activity.statusText.equals(activity.getString(R.string.no_track))) {
                msg = ""; 
            }
            this.activity.setTrackTitle(msg);
        } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            // No track change handling
        } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
            // A null message leaves the current title in place; any non-null text, even an empty
            // one, replaces it.
            String msg = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
            if (msg != null) {
                this.activity.setTrackTitle(msg);
            }
        }
    }

}
