/*
 * Turns the audio service's broadcasts into updates on the Radio93676 screen. State changes set
 * the title, the play/pause buttons, the blinking clock and the seek bar; position broadcasts move
 * the seek bar and clock text; now-playing text and error broadcasts replace the title. Every
 * broadcast is dropped unless the activity's isPlayingPlaylist() is true, so a service playing
 * some other playlist leaves this screen untouched. The activity registers an instance in onStart
 * and unregisters it in onStop, and the receiver writes straight into the activity's
 * package-visible fields and helpers.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93676$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, fields and service reference this receiver reads and updates; fixed by
     * the constructor.
     */
    final Radio93676 activity;

    public Radio93676$AudioServiceReceiver(Radio93676 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before the action, so position, title and error broadcasts are all ignored while
        // the service holds a different playlist or none.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name outside PlaybackState and
                // NullPointerException when the STATE extra is absent, so a STATE_CHANGED sender
                // must include a valid state name.
                switch (PlaybackState.valueOf(stateName)) {
                    // A new track is starting: show its text, show the pause button, stop any
                    // pause blinking and zero the seek bar and clock before the first position
                    // broadcast arrives.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitleText(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlaybackButtons(true);
                        this.activity.stopBlinking();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    // The title is blanked only when it shows something other than the no-track
                    // string, so that placeholder survives a stop.
                    case Stopped:
                        this.activity.resetTimeDisplay();
                        this.activity.updatePlaybackButtons(false);
                        this.activity.stopBlinking();
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitleText("");
                        }
                        break;
                    // refreshNowPlaying rereads the position from the service and, while playing,
                    // schedules the one-second position updater.
                    case Playing:
                        this.activity.refreshNowPlaying();
                        this.activity.updatePlaybackButtons(true);
                        this.activity.stopBlinking();
                        break;
                    // The play button comes back and the clock starts blinking until a later state
                    // calls stopBlinking.
                    case Paused:
                        this.activity.updatePlaybackButtons(false);
                        this.activity.startBlinking();
                        break;
                    default:
                        break;
                }
                // Row views are rebuilt after every state change; the cast requires the list
                // adapter to extend BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra counts as 0; the clock text is updated whether or
                // not the seek bar view has been found.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int position2 = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position2));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no-track string. Otherwise, if the
                // service is stopped and the title currently shows real text, the title is blanked
                // instead, matching what the Stopped branch does.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                this.activity.setTrackTitleText(nowPlaying);
            } else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is registered in onStart but has no branch of its own, so only
                // ERROR reaches here; a missing message leaves the current title in place.
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setTrackTitleText(message);
                }
            }
        }
    }
}
