/*
 * Reacts to the AudioService broadcasts that Radio93710.onStart registers, but only while the
 * service is playing the activity's own playlist. STATE_CHANGED sets the track title, the
 * play/pause buttons, the position timer and the seek bar according to the PlaybackState, then
 * redraws the list. POSITION_CHANGED moves the seek bar and the time text.
 * NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title. The receiver changes the activity's views
 * and fields directly and through its static access$ helpers, so it depends on the view fields
 * that the activity looks up lazily and clears in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93710$AudioServiceReceiver extends BroadcastReceiver {
    final Radio93710 radio;        
    public Radio93710$AudioServiceReceiver(Radio93710 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts from a service that is playing some other playlist are dropped whole, so this
        // screen never shows another playlist's state.
        if (this.radio.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // The state travels as an enum name, so a missing STATE extra makes valueOf throw
                // NullPointerException and an unknown name makes it throw
                // IllegalArgumentException.
                switch (PlaybackState.valueOf(stateText)) {
                    // Preparing shows the pause button, stops the position timer and puts the seek
                    // bar and time back to the start, so a new track does not show the previous
                    // track's position.
                    case Preparing:
                        if (this.radio.audioService != null) {
                            Radio93710.access$5500(this.radio, this.radio.audioService.getNowPlayingText());
                        }
                        Radio93710.access$3600(this.radio, true);
                        Radio93710.access$5800(this.radio);
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        Radio93710.access$5600(this.radio, "0:00");
                        break;
                    // Stopped resets the seek bar and time, shows the play button and blanks the
                    // title, unless the title already reads no_track.
                    case Stopped:
                        Radio93710.access$6000(this.radio);
                        Radio93710.access$3600(this.radio, false);
                        Radio93710.access$5800(this.radio);
                        if (this.radio.statusText != null
                                && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            Radio93710.access$5500(this.radio, "");
                        }
                        break;
                    // Playing calls refreshPlayerUi, which reads the current position back from
                    // the service and posts positionUpdater to run one second later.
                    case Playing:
                        Radio93710.access$3000();
                        Radio93710.access$3700();
                        this.radio.refreshPlayerUi();
                        Radio93710.access$3600(this.radio, true);
                        Radio93710.access$5800(this.radio);
                        break;
                    // Paused shows the play button and starts positionTimer, which access$5800
                    // stops again on the next Preparing, Stopped or Playing state.
                    case Paused:
                        Radio93710.access$3600(this.radio, false);
                        Radio93710.access$6300(this.radio);
                        break;
                    default:
                        break;
                }

                // Every state change redraws all rows, so any per-row indicator that depends on
                // the playback state follows the service.
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // When the seek bar has not been looked up, only the time text changes. For
                // example, with a SEEK_POSITION of 65000 the time text is set to whatever
                // TimeFormatter.format(65000) returns.
                if (this.radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    Radio93710.access$5600(this.radio, Radio93710.access$2800(position));
                } else {
                    Radio93710.access$3700();
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    Radio93710.access$5600(this.radio, Radio93710.access$2800(position));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio93710.access$4000();
                String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no_track string. A non-empty text is replaced
                // by an empty string while the service is Stopped, unless the title already shows
                // no_track.
                if (text != null && text.length() != 0) {
                    if (this.radio.audioService != null
                            && this.radio.audioService.getState() == PlaybackState.Stopped
                            && this.radio.statusText != null
                            && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.radio.getString(R.string.no_track);
                }
                Radio93710.access$5500(this.radio, text);
            } else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (message != null) {
                    Radio93710.access$5500(this.radio, message);
                }
            }
        }
    }
}
