/*
 * Applies audio service broadcasts to the radio activity's controls, but only while the service is
 * playing the activity's own playlist. State changes switch the play and pause buttons, the
 * blinking time display, the title and the seek bar, and then redraw the list. Position changes
 * move the seek bar and the time text, and text changes and errors replace the title. The activity
 * given to the constructor is reached through its package-visible fields and methods; its view
 * fields can be null after it stops, so each one is checked before use.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives notifications from audio service
 */
public class Radio93646$AudioServiceReceiver extends BroadcastReceiver {
    public Radio93646$AudioServiceReceiver(Radio93646 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio93646 r = radio;
        String action = intent.getAction();
        // Every action is ignored unless the service's playlist matches the activity's, which also
        // means audioService was non-null when this check ran.
        if (r.isPlayingPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the extra is missing or does not name a PlaybackState
                // constant, so every STATE_CHANGED sender must supply a valid name.
                PlaybackState ps = PlaybackState.valueOf(state);
                switch (ps) {
                    // While a track is being prepared, the title comes from the service, pause is
                    // shown and the time goes back to zero before any position broadcast arrives.
                    case Preparing:
                        if (r.audioService != null) {
                            r.setTrackTitle(r.audioService.getNowPlayingText());
                        }

                        r.updatePlayPauseButtons(true);
                        r.stopBlinking();

                        if (r.seekBar != null) {
                            r.seekBar.setProgress(0);
                        }
                        r.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        r.resetProgress();
                        r.updatePlayPauseButtons(false);
                        r.stopBlinking();

                        // Clears the title on stop, but leaves the no-track placeholder in place
                        // when that is what is already shown.
                        if (r.statusText != null && !r.statusText.equals(r.getString(R.string.no_track))) {
                            r.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        r.updateNowPlaying();
                        r.updatePlayPauseButtons(true);
                        r.stopBlinking();
                        break;

                    // Paused is the only state that starts the blinking; each other handled state
                    // stops it.
                    case Paused:
                        r.updatePlayPauseButtons(false);
                        r.startBlinking();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after any state change so the list reflects the new playback
                // state.
                BaseAdapter pa = (BaseAdapter)r.getListAdapter();
                if (pa != null) {
                    pa.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                int position;
                // The position extra defaults to 0 when absent; the seek bar moves only if it has
                // been found, while the time text is updated either way.
                if (r.seekBar != null) {
                    position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    r.seekBar.setProgress(position);
                    r.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    r.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no-track placeholder; non-empty text is blanked
                // when the service is stopped and the title is not the placeholder, matching the
                // Stopped handling above.
                if (text == null || text.length() == 0) {
                    text = r.getString(R.string.no_track);
                }
                else if (r.audioService != null && r.audioService.getState() == PlaybackState.Stopped
                        && r.statusText != null && !r.statusText.equals(r.getString(R.string.no_track))) {
                    text = "";
                }
                r.setTrackTitle(text);
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the current title unchanged.
                if (error != null) {
                    r.setTrackTitle(error);
                }
            }
        }
    }

    final Radio93646 radio;
}
