/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons, seek
 * bar, time text, title line and track list. Every broadcast is acted on only while the service is
 * playing the activity's own playlist, so events from other playback leave this screen untouched.
 * A state change resets or restarts the progress updater and redraws the list. A position change
 * moves the seek bar and time text. Now-playing text and error messages go to the title line. The
 * receiver reads and writes the activity's package-visible fields directly, so it is built around
 * the one activity it serves.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93652$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and helpers every branch reads and writes; onReceive has no null
     * check, so a receiver must never be built without it.
     */
    final Radio93652 activity;

    public Radio93652$AudioServiceReceiver(final Radio93652 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingThisPlaylist is false when the service is unbound, the activity has no
        // playlist, or the two playlists do not match, and then the whole broadcast is ignored.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws when the state extra is missing or names no PlaybackState
                // constant, so every STATE_CHANGED sender must include a valid state name.
                switch (PlaybackState.valueOf(stringExtra)) {
                    // A new track is being prepared: show its now-playing text, show the pause
                    // button, and reset the seek bar and time to the start.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        // Paused is the only state that starts the progress updater; every other
                        // state stops it and forces the time view visible again.
                        if (this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
                            this.activity.progressUpdater.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // updatePlaybackUi refreshes the time and schedules the one-second
                        // position poll while the service reports that it is playing.
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
                            this.activity.progressUpdater.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    }
                    case Paused: {
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressUpdater != null) {
                            this.activity.progressUpdater.start();
                            break;
                        }
                        break;
                    }
                    case Stopped: {
                        // onStop clears the seek bar reference, so the Stopped branch looks it up
                        // again before resetting it to zero.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
                            this.activity.progressUpdater.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // statusText holds the last title passed to setTrackTitle. A real track
                        // name is blanked on stop, but the "no track" placeholder and a null title
                        // are left as they are.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                            break;
                        }
                        break;
                    }
                }
                // Rows are redrawn after any state change. The adapter is null until
                // updateListView has created it, which is why it is checked first.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0, so a broadcast without one puts the time back
                // at the start. The time text is always updated, but the seek bar moves only once
                // it has been looked up.
                if (this.activity.seekBar != null) {
                    final int intExtra = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(intExtra);
                    this.activity.setCurrentTimeText(TimeFormatter.format(intExtra));
                }
                else {
                    this.activity.setCurrentTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String replacement;
                // A missing or empty now-playing text shows the "no track" placeholder.
                if ((replacement = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT")) == null || replacement.length() == 0) {
                    replacement = this.activity.getString(R.string.no_track);
                }
                else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    replacement = "";
                }
                this.activity.setTrackTitle(replacement);
            }
            else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (stringExtra2 != null) {
                    this.activity.setTrackTitle(stringExtra2);
                }
            }
        }
    }
}
