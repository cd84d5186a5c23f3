/*
 * Turns the audio service's broadcasts into updates of the activity's buttons, title line, seek
 * bar, clock and list. Every broadcast is ignored unless the activity's playlist matches() the
 * service's playlist, so a service playing another list never touches this screen. STATE_CHANGED
 * sets the play/pause buttons, the blinking pause indicator and the time view for each
 * PlaybackState, then redraws the list. POSITION_CHANGED moves the seek bar and clock.
 * NOW_PLAYING_TEXT_CHANGED and ERROR write into the title line. All of this goes through
 * Radio93689's static helpers and its package fields.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93689$AudioServiceReceiver extends BroadcastReceiver {
    final Radio93689 activity;

    public Radio93689$AudioServiceReceiver(Radio93689 paramAudioActivity) {
        super();
        this.activity = paramAudioActivity;
    }

    @Override public void onReceive(Context paramContext, Intent paramIntent) {
        String action = paramIntent.getAction();
        if (!this.activity.isPlayingThisPlaylist()) return;
        BaseAdapter adapter;
        String text;
        int seekPos;
        if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = paramIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
            paramIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws IllegalArgumentException when the extra names no PlaybackState
            // constant, and NullPointerException when the extra is missing.
            PlaybackState state = PlaybackState.valueOf(stateStr);
            switch (state) {
                // Preparing takes the title from the service when it is bound and shows the
                // playing buttons. It resets the seek bar and clock to 0 and "0:00" before any
                // POSITION_CHANGED arrives.
                case Preparing:
                    if (this.activity.audioService != null) {
                        Radio93689.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                    }
                    Radio93689.showPlayingButtons(this.activity, true);
                    Radio93689.restoreTimeView(this.activity);
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    Radio93689.showCurrentTime(this.activity, "0:00");
                    break;
                // Stopped resets position, buttons and time view. It blanks the title only when
                // the title is not already the no_track text, so that placeholder survives a stop.
                case Stopped:
                    Radio93689.resetPosition(this.activity);
                    Radio93689.showPlayingButtons(this.activity, false);
                    Radio93689.restoreTimeView(this.activity);
                    if (this.activity.statusText != null &&
                            !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        Radio93689.showTrackTitle(this.activity, "");
                    }
                    break;
                case Playing:
                    // Playing delegates to updateNowPlaying, which also reads the service position
                    // and may schedule positionUpdater.
                    this.activity.updateNowPlaying();
                    Radio93689.showPlayingButtons(this.activity, true);
                    Radio93689.restoreTimeView(this.activity);
                    break;
                case Paused:
                    // Paused shows the play button and starts the blinking indicator;
                    // restoreTimeView in the other states stops it.
                    Radio93689.showPlayingButtons(this.activity, false);
                    Radio93689.showPausedIndicator(this.activity);
                    break;
                default:
                    break;
            }
            // The list is redrawn after every state change so the rows reflect the new state.
            adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                // The same value drives the seek bar progress and the formatted clock text; a
                // missing extra counts as 0.
                seekPos = paramIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(seekPos);
                Radio93689.showCurrentTime(this.activity, Radio93689.formatTime(seekPos));
            } else {
                seekPos = paramIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                Radio93689.showCurrentTime(this.activity, Radio93689.formatTime(seekPos));
            }
        } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            text = paramIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
            // For example, null or "" becomes the no_track text. "Song" while the service is
            // Stopped and the title shows something other than no_track becomes "", so a stopped
            // player keeps an empty title.
            if (text == null || text.length() == 0) {
                text = this.activity.getString(R.string.no_track);
            } else {
                if (this.activity.audioService != null &&
                        this.activity.audioService.getState() ==
                        PlaybackState.Stopped &&
                        this.activity.statusText != null &&
                        !this.activity.statusText
                                .equals(this.activity
                                        .getString(R.string.no_track))) {
                    text = "";
                }
            }
            Radio93689.showTrackTitle(this.activity, text);
        } else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
            String msg = paramIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
            if (msg != null) {
                Radio93689.showTrackTitle(this.activity, msg);
            }
        }
    }
}
