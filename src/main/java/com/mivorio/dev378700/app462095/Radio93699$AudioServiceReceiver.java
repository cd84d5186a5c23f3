/*
 * Updates the owning activity's player controls from the audio service's broadcasts. onReceive
 * drops every broadcast while the activity's playlist is not the one the service is playing, then
 * branches on the action. A state change sets the play/pause buttons, the blink timer for the
 * elapsed time, the seek bar and the title, then redraws the list. Position, now-playing text and
 * error broadcasts each update one part of the display. All display state lives in the activity's
 * package-visible fields, which this receiver reads and writes directly.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Called during life of activity, to receive callbacks from the service about
 * state changes.
 */
public class Radio93699$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Owning activity; its seek bar, time label, blink timer, status text and service handle are
     * changed in place from onReceive.
     */
    final Radio93699 radio;

    public Radio93699$AudioServiceReceiver(Radio93699 owner) {
        super();
        this.radio = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The guard below keeps another playlist's playback from changing this screen's buttons,
        // seek bar and title, since the service may be playing a playlist opened elsewhere.
        String action = intent.getAction();

        // Don't do any of this if the playlist is not the one the audio
        // service is pointing to
        if (!radio.isCurrentPlaylistActive()) {
            return;
        }

        if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent
                            .getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
            intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
            // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
            // throws IllegalArgumentException for any other name and NullPointerException when the
            // extra is missing.
            PlaybackState state = PlaybackState.valueOf(stateText);
            switch (state) {
            // A track is being prepared: show its now-playing text when the service is bound, show
            // the pause button, and reset the seek bar and elapsed time to zero so the old track's
            // position is not left on screen.
            case Preparing:
                if (radio.audioService != null) {
                    radio.setTrackTitle(radio.audioService
                                    .getNowPlayingText());
                }

                radio.updatePlayPause(true);

                // Stop blinking and show the elapsed time
                if (radio.progressTimer != null && radio.timeCurrentView != null) {
                    radio.progressTimer.stop();
                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                }

                if (radio.seekBar != null) {
                    radio.seekBar.setProgress(0);
                }

                radio.setTimeText("0:00");
                break;

            case Stopped:
                // onStop sets seekBar to null, so it is looked up again here before the reset.
                if (radio.seekBar == null) {
                    radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                }
                if (radio.seekBar != null) {
                    radio.seekBar.setProgress(0);
                }
                radio.setTimeText("0:00");

                radio.updatePlayPause(false);

                if (radio.progressTimer != null && radio.timeCurrentView != null) {
                    radio.progressTimer.stop();
                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                }

                // The title is cleared only when it is not already the "no track" label, so that
                // label stays visible after a stop.
                if (radio.statusText != null) {
                    String noTrack = radio.getString(R.string.no_track);
                    String text = radio.statusText;
                    if (!text.equals(noTrack)) {
                        radio.setTrackTitle("");
                    }
                }
                break;

            // refreshPlaybackUi re-reads title and position from the service and schedules the
            // elapsed-time updater while the service is playing.
            case Playing:
                radio.refreshPlaybackUi();

                radio.updatePlayPause(true);

                if (radio.progressTimer != null && radio.timeCurrentView != null) {
                    radio.progressTimer.stop();
                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                }
                break;

            // Pausing starts the repeating blink timer on the elapsed time; the Preparing, Stopped
            // and Playing branches stop it again and force the label visible.
            case Paused:
                radio.updatePlayPause(false);
                if (radio.progressTimer != null) {
                    radio.progressTimer.start();
                }
                break;

            default:
                break;
            }

            // Playlist adapter will do track position indicator
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            // Redrawn after every state change so each row's playing indicator follows the new
            // state.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED"
                .equals(action)) {
            // The same SEEK_POSITION value, 0 when absent, moves the seek bar and is formatted for
            // the time label; without a seek bar only the label changes.
            if (radio.seekBar != null) {
                int position = intent
                                .getIntExtra(
                                "com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
                                                0);
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                int position = intent
                                .getIntExtra(
                                "com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
                                                0);
                radio.setTimeText(TimeFormatter.format(position));
            }
        } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            String text = intent
                            .getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");

            // An empty or missing text shows the "no track" label. Otherwise, when the service is
            // stopped and the title shows something other than that label, the title is blanked:
            // with "Song A" on screen and "Song B" arriving while stopped, the label becomes "".
            // When the title still reads "no track", the new text replaces it.
            if (text == null || text.length() == 0) {
                text = radio.getString(R.string.no_track);
            } else {
                // If we are transitioning from "no track" when stopped, we
                // clear the "no track" label
                if (radio.audioService != null) {
                    PlaybackState state = radio.audioService
                                    .getState();
                    if (state == PlaybackState.Stopped) {
                        String statusTextView = radio.getString(R.string.no_track);
                        String currentTrackText = radio.statusText;
                        if (currentTrackText != null
                                && !currentTrackText.equals(statusTextView)) {
                            text = "";
                        }
                    }
                }
            }
            radio.setTrackTitle(text);

        } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED"
                .equals(action)) {
            // Track changes need no handling here

        } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR"
                .equals(action)) {
            // A missing error message leaves the title unchanged.
            String errorMessage = intent
                            .getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                radio.setTrackTitle(errorMessage);
            }
        }
    }
}
