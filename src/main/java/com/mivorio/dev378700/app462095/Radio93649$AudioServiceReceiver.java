/*
 * Turns playback broadcasts from the audio service into updates of the Radio93649 activity's
 * controls: seek bar, elapsed-time text, track title, play/pause buttons, the repeating progress
 * task and the list rows. The activity creates one instance in onStart, registers it for the
 * STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR actions, and
 * unregisters it in onStop. It reads and writes the activity's package-visible fields directly and
 * calls helpers such as setTrackTitle, setCurrentTime and updatePlayPauseButtons, which look up
 * their views lazily. A broadcast is dropped unless the bound service is playing the activity's
 * own playlist.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93649$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver updates; it is fixed at construction, so one receiver serves one
     * activity instance.
     */
    final Radio93649 radio;

    public Radio93649$AudioServiceReceiver(Radio93649 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action picks one branch below, and an action that matches none of them is ignored.
        // isPlayingPlaylist needs both a service and a playlist that matches the service's.
        String action = intent.getAction();

        // Ignore it if we are playing something else
        if (this.radio.isPlayingPlaylist()) {
            // A state change can arrive before any view has been looked up, so each branch
            // resolves or null-checks the views it touches instead of assuming they exist.
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws when the STATE extra is missing
                // (NullPointerException) or is not a constant name (IllegalArgumentException), so
                // this branch relies on the service sending a valid name.
                switch (PlaybackState.valueOf(stateString)) {
                    // Stopped resets the display to its idle look: seek bar at 0, time "0:00" and
                    // the play button shown.
                    case Stopped: {
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(com.mivorio.dev378700.app462095.R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTask != null) {
                            // The task is stopped and the time view made visible only when both
                            // exist, so a missing time view leaves the task running.
                            if (radio.timeView != null) {
                                radio.progressTask.stop();
                                radio.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked only when it shows something other than the
                        // no_track string; a null status or the no_track text is left in place.
                        // Example: a title set earlier by setTrackTitle becomes an empty string.
                        if (radio.statusText == null
                                || radio.statusText.equals(radio.getString(com.mivorio.dev378700.app462095.R.string.no_track))) {
                            // Do nothing
                        } else {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                    // Playing refreshes time and title through updateNowPlaying, which also
                    // schedules the next time update, then shows the pause button.
                    case Playing: {
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);

                        if (radio.progressTask != null) {
                            if (radio.timeView != null) {
                                radio.progressTask.stop();
                                radio.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    // Paused is the only state that starts progressTask; Stopped, Playing and
                    // Preparing stop it when the time view exists.
                    case Paused: {
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTask != null) {
                            radio.progressTask.start();
                        }
                        break;
                    }
                    // Preparing shows the service's now-playing text at once with the pause
                    // button, and resets seek bar and time to zero as for a new track; the seek
                    // bar is only reset if it was already looked up.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);

                        if (radio.progressTask != null) {
                            if (radio.timeView != null) {
                                radio.progressTask.stop();
                                radio.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws the list so rows that reflect playback state are
                // updated; the adapter is null until updateListAdapter has run.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The same SEEK_POSITION value, 0 when absent, drives both the seek bar
                    // progress and the formatted time; without a seek bar only the time text
                    // changes.
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.radio.setCurrentTime(TimeFormatter.format(
                            intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track string. When the service has stopped, a
                // non-empty text becomes an empty title unless statusText is null or already the
                // no_track string, in which case the new text is shown.
                if (stateText == null || stateText.length() == 0) {
                    stateText = radio.getString(com.mivorio.dev378700.app462095.R.string.no_track);
                } else {
                    if (radio.audioService != null
                            && radio.audioService.getState() == PlaybackState.Stopped) {
                        if (radio.statusText == null
                                || radio.statusText.equals(radio.getString(com.mivorio.dev378700.app462095.R.string.no_track))) {
                            // Do nothing
                        } else {
                            stateText = "";
                        }
                    }
                }
                radio.setTrackTitle(stateText);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for track changes
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // Only a non-null ERROR_MESSAGE replaces the title; the playback controls are left
                // as they are.
                String errorText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    radio.setTrackTitle(errorText);
                }
            }
        }
    }
}
