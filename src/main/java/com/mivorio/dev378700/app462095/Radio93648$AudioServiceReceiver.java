/*
 * Turns the audio service's playback broadcasts into updates of the activity's play and pause
 * buttons, seek bar, time text, track title and list rows. Nothing is done unless the activity's
 * playlist matches the one the service is playing, so playback of another playlist cannot change
 * this screen. STATE_CHANGED is mapped to a PlaybackState and switched on. POSITION_CHANGED moves
 * the progress display, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows the error message
 * in the title slot. The receiver reads and writes state owned by the activity passed to its
 * constructor, which registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93648$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields the branches update; fixed at construction.
     */
    final Radio93648 activity;

    public Radio93648$AudioServiceReceiver(Radio93648 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistActive is false while no service is bound or the service plays a different
        // playlist, and then the broadcast is dropped.
        if(this.activity.isPlaylistActive()) {
            if("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // A broadcast without a state extra is ignored rather than treated as any
                // particular state.
                if(newState == null) {
                    return;
                }

                PlaybackState state;
                try {
                    // valueOf needs the exact enum constant name, such as "Paused". Any other text
                    // throws, and the broadcast is dropped before the list is redrawn.
                    state = PlaybackState.valueOf(newState);
                } catch(IllegalArgumentException e) {
                    return;
                }
                switch(state) {
                    // A track is starting: show its title from the service, show the pause button,
                    // stop the paused-state ticker and restart the progress display at 0:00.
                    case Preparing:
                        if(this.activity.audioService != null) {
                            Radio93648.updateTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                        }

                        Radio93648.showPlaying(this.activity, true);
                        Radio93648.stopTicker(this.activity);
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        Radio93648.updateTimeText(this.activity, "0:00");
                        break;
                    // The title is blanked only when it does not already show the no-track
                    // placeholder, so that placeholder survives a stop.
                    case Stopped:
                        Radio93648.resetProgress(this.activity);
                        Radio93648.showPlaying(this.activity, false);
                        Radio93648.stopTicker(this.activity);
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            Radio93648.updateTrackTitle(this.activity, "");
                        }
                        break;
                    // refreshPlaybackUi re-reads title and position from the service and schedules
                    // the position updater. The ticker is stopped so the time text stays visible.
                    case Playing:
                        Radio93648.usesAudioCache();
                        Radio93648.showsTimeText();
                        this.activity.refreshPlaybackUi();
                        Radio93648.showPlaying(this.activity, true);
                        Radio93648.stopTicker(this.activity);
                        break;
                    // While paused, the play button returns and the ticker is started on the time
                    // text.
                    case Paused:
                        Radio93648.showPlaying(this.activity, false);
                        Radio93648.startTicker(this.activity);
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after each recognised state, the default case included, so row
                // display follows the service.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // When the seek bar has not been looked up, or onStop has cleared it, only the
                // time text follows the position. A missing position extra reads as 0.
                if(this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Radio93648.updateTimeText(this.activity, Radio93648.formatPosition(position));
                } else {
                    Radio93648.showsTimeText();
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    Radio93648.updateTimeText(this.activity, Radio93648.formatPosition(position));
                }
            } else if("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio93648.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked when the service has stopped and the title is not
                // the placeholder. An empty or missing text is replaced by the no-track
                // placeholder; for example, an empty extra gives the no_track string.
                if(nowPlayingText != null && nowPlayingText.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }

                Radio93648.updateTrackTitle(this.activity, nowPlayingText);
            } else if(!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // Only an ERROR broadcast reaches this branch, and TRACK_CHANGED changes nothing
                // here. A missing message leaves the current title in place.
                String errorText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if(errorText != null) {
                    Radio93648.updateTrackTitle(this.activity, errorText);
                }
            }

        }
    }
}
