/*
 * Turns playback broadcasts from the audio service into updates of the Radio93703 screen. Every
 * broadcast is dropped unless the activity's playlist matches the one the service holds, so a
 * service playing some other playlist cannot overwrite this screen. State changes drive the
 * play/pause buttons, the seek bar, the time text and its blinking, and then redraw the list.
 * Position and now-playing-text broadcasts update single views, and error broadcasts put the
 * message in the title area. All work goes through the activity's package-private fields and
 * static helpers.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93703$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service reference are updated; fixed by the constructor for the
     * receiver's lifetime.
     */
    final Radio93703 radio;

    public Radio93703$AudioServiceReceiver(Radio93703 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false while the service or the playlist is null, so broadcasts
        // arriving before binding completes are ignored.
        if(this.radio.isPlayingPlaylist()) {
            if("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws for any other string and for null.
                switch(PlaybackState.valueOf(stateName)) {
                    case Preparing: {
                        // A new track is starting: take its title from the service, show the
                        // playing buttons, stop any pause blinking and reset position and time to
                        // zero.
                        if(this.radio.audioService != null) {
                            Radio93703.applyTrackTitle(this.radio, this.radio.audioService.getNowPlayingText());
                        }
                        Radio93703.setPlayingState(this.radio, true);
                        Radio93703.stopTimeBlinking(this.radio);
                        if(this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        Radio93703.applyTimeText(this.radio, "0:00");
                        break;
                    }
                    case Stopped: {
                        Radio93703.resetProgress(this.radio);
                        Radio93703.setPlayingState(this.radio, false);
                        Radio93703.stopTimeBlinking(this.radio);
                        // The title is blanked only when it is not already the no-track
                        // placeholder, so that placeholder stays visible after a stop.
                        if(this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            Radio93703.applyTrackTitle(this.radio, "");
                        }
                        break;
                    }
                    case Playing: {
                        Radio93703.isAlbumArtEnabled();
                        Radio93703.isTimeDisplayEnabled();
                        // refreshNowPlaying rewrites time and buttons from the service and, while
                        // playing, schedules the one-second progress runnable.
                        this.radio.refreshNowPlaying();
                        Radio93703.setPlayingState(this.radio, true);
                        Radio93703.stopTimeBlinking(this.radio);
                        break;
                    }
                    case Paused: {
                        Radio93703.setPlayingState(this.radio, false);
                        // Paused shows the play button and starts the blinking that a later
                        // Preparing, Stopped or Playing broadcast stops.
                        Radio93703.startTimeBlinking(this.radio);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Every state broadcast redraws the list; the adapter must be a BaseAdapter for
                // this cast.
                BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches write the time text from SEEK_POSITION, defaulting to 0; only when
                // the seek bar exists is its progress moved as well.
                if(this.radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    Radio93703.applyTimeText(this.radio, Radio93703.formatTime(position));
                } else {
                    Radio93703.isTimeDisplayEnabled();
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    Radio93703.applyTimeText(this.radio, Radio93703.formatTime(position));
                }
            } else if("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio93703.isNowPlayingTextEnabled();
                String mediaText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track placeholder; real text is replaced by
                // an empty title while the service is stopped, unless the title already shows the
                // placeholder, matching the Stopped case above.
                if(mediaText == null || mediaText.length() == 0) {
                    mediaText = this.radio.getString(R.string.no_track);
                } else if(this.radio.audioService != null &&
                        this.radio.audioService.getState() == PlaybackState.Stopped &&
                        this.radio.statusText != null &&
                        !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    mediaText = "";
                }
                Radio93703.applyTrackTitle(this.radio, mediaText);
            } else if(!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    Radio93703.applyTrackTitle(this.radio, errorMessage);
                }
            }
        }
    }
}
