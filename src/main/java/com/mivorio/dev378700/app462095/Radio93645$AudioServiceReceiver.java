/*
 * Listens for the audio service's playback broadcasts and mirrors them in the activity's controls.
 * State changes toggle play and pause, blinking and the title. Position updates move the seek bar
 * and time text, text updates replace the title, and errors show their message as the title. Every
 * branch is skipped unless the activity's playlist is the one the service holds, so broadcasts
 * about another playlist leave this screen alone. All updates go through the activity's static
 * helpers, which look views up on first use.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93645$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, playlist and service reference every branch reads; fixed at
     * construction.
     */
    final Radio93645 activity;

    public Radio93645$AudioServiceReceiver(Radio93645 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the STATE extra is null or not a constant name, so
                // senders must put a PlaybackState name there.
                switch (PlaybackState.valueOf(state)) {
                    // A new track is starting: show its text and the pause button, end any pause
                    // blinking, and zero the seek bar and time.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            Radio93645.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                        }
                        Radio93645.updatePlayPause(this.activity, true);
                        Radio93645.stopBlinking(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Radio93645.showTimeText(this.activity, "0:00");
                        break;
                    case Stopped:
                        Radio93645.resetProgress(this.activity);
                        Radio93645.updatePlayPause(this.activity, false);
                        Radio93645.stopBlinking(this.activity);
                        // The title is blanked only when it is not already the no-track text, so
                        // that placeholder survives a stop.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            Radio93645.showTrackTitle(this.activity, "");
                        }
                        break;
                    // updateNowPlaying reloads the time from the service, and the title too when
                    // its view is not cached.
                    case Playing:
                        Radio93645.playingFlag();
                        Radio93645.positionFlag();
                        this.activity.updateNowPlaying();
                        Radio93645.updatePlayPause(this.activity, true);
                        Radio93645.stopBlinking(this.activity);
                        break;
                    // Paused keeps the play button showing and makes the time readout blink until
                    // another state arrives.
                    case Paused:
                        Radio93645.updatePlayPause(this.activity, false);
                        Radio93645.startBlinking(this.activity);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state broadcast so the list reflects the new state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra defaults to 0. It moves the seek bar when one is set,
                // and is formatted for the time text either way.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Radio93645.showTimeText(this.activity, Radio93645.timeText(position));
                } else {
                    Radio93645.positionFlag();
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    Radio93645.showTimeText(this.activity, Radio93645.timeText(position));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio93645.nowPlayingFlag();
                String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string. Non-empty text is blanked when
                // the service is stopped and the title is not already the no-track string,
                // matching the Stopped case above.
                if (text != null && text.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }
                Radio93645.showTrackTitle(this.activity, text);
            } else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio93645.showTrackTitle(this.activity, errorMessage);
                }
            }
        }
    }
}
