/*
 * Turns AudioService broadcasts into screen updates on the Radio93693 activity that owns this
 * receiver. Radio93693.onStart creates and registers it for the state-changed, position-changed,
 * now-playing-text, track-changed and error actions, and onStop unregisters it. Each callback
 * reads and writes the activity's package-private fields and helpers directly: seekBar,
 * seekUpdater, timeCurrentView, statusText and audioService. Nothing happens unless the activity's
 * playlist is the one the service is playing. After each state change the list adapter is told to
 * redraw.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; every callback works on this activity and never on the Context
     * passed to onReceive.
     */
    final Radio93693 radio;

    public AudioServiceReceiver(
            Radio93693 audioActivity
    ) {
        super();
        radio = audioActivity;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent
    ) {
        Radio93693 act = radio;
        String action = intent.getAction();
        // Only react while the service holds this activity's playlist
        if (act.isPlaylistActive()) {
            // STATE_CHANGED carries the new player state as the name of a PlaybackState constant.
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String playerState =
                        intent.getStringExtra(
                                "com.mivorio.dev378700.app462095.extra.STATE"
                        );
                intent.getIntExtra(
                        "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                        0
                );
                // Enum.valueOf throws an IllegalArgumentException for a name that is not a
                // constant, and a NullPointerException when the STATE extra is missing.
                PlaybackState currentState =
                        PlaybackState.valueOf(playerState);
                switch (currentState) {
                    // Preparing: show the service's now-playing text, show the pause button, stop
                    // the seekUpdater task and reset both the seek bar and the time label to 0:00.
                    case Preparing:
                        // Update the track title
                        if (act.audioService != null) {
                            act.setTrackTitle(
                                    act.audioService.getNowPlayingText()
                            );
                        }
                        act.updatePlayPauseButtons(
                                true
                        );
                        // The task is stopped only when the time label has already been found,
                        // because the label is made VISIBLE in the same step.
                        if (act.seekUpdater != null) {
                            if (act.timeCurrentView != null) {
                                act.seekUpdater.stop();
                                act.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (act.seekBar != null) {
                            act.seekBar.setProgress(0);
                        }
                        act.setTimeText("0:00");
                        break;
                    // Playing: updatePlaybackUi refreshes the time and buttons and schedules
                    // positionUpdater while the service plays. The seekUpdater task is then
                    // stopped and the label is made visible, as in Preparing.
                    case Playing:
                        act.updatePlaybackUi();
                        act.updatePlayPauseButtons(
                                true
                        );
                        if (act.seekUpdater != null) {
                            if (act.timeCurrentView != null) {
                                act.seekUpdater.stop();
                                act.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused is the only state that starts seekUpdater. Preparing, Playing and
                    // Stopped all stop it and set the time label VISIBLE.
                    case Paused:
                        act.updatePlayPauseButtons(
                                false
                        );
                        if (act.seekUpdater != null) {
                            act.seekUpdater.start();
                        }
                        break;
                    // Stopped: zero the seek bar and time, show the play button and stop
                    // seekUpdater. The title is cleared unless it already reads no_track.
                    case Stopped:
                        // Set the seek bar progress to zero
                        if (act.seekBar == null) {
                            // This is the only branch that looks the seek bar up again after
                            // onStop has set it to null.
                            act.seekBar =
                                    (SeekBar) act.findViewById(R.id.seekbar);
                        }
                        if (act.seekBar != null) {
                            act.seekBar.setProgress(0);
                        }
                        act.setTimeText("0:00");
                        act.updatePlayPauseButtons(
                                false
                        );

                        // Stop the position updates
                        if (act.seekUpdater != null) {
                            if (act.timeCurrentView != null) {
                                act.seekUpdater.stop();
                                act.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Example: statusText "Song A" becomes "". If statusText already equals
                        // the no_track string, it is kept. A null statusText is also left alone.
                        if (act.statusText != null
                                && !act.statusText.equals(
                                act.getString(R.string.no_track)
                        )) {
                            act.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every STATE_CHANGED broadcast, handled state or not, makes the list redraw so
                // that rows can show the new state. The adapter must be a BaseAdapter, otherwise
                // the cast throws.
                BaseAdapter playlistAdapter =
                        (BaseAdapter) act.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(
                    action
            )) {
                // The same SEEK_POSITION value moves the seek bar and, through
                // TimeFormatter.format, becomes the time label. A missing extra counts as 0.
                if (act.seekBar != null) {
                    int currentPosition =
                            intent.getIntExtra(
                                    "com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
                                    0
                            );
                    act.seekBar.setProgress(
                            currentPosition
                    );
                    act.setTimeText(
                            TimeFormatter.format(
                                    currentPosition
                            )
                    );
                } else {
                    // If no seek bar has been found, only the time label is updated.
                    int seekPosition =
                            intent.getIntExtra(
                                    "com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
                                    0
                            );
                    act.setTimeText(
                            TimeFormatter.format(
                                    seekPosition
                            )
                    );
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // Chooses the title text. An empty or missing text becomes the no_track string. A
                // non-empty text is replaced by "" when the service is stopped and the shown title
                // is not already no_track.
                String currentTrack =
                        intent.getStringExtra(
                                "com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT"
                        );
                if (currentTrack == null
                        || currentTrack.length() == 0) {
                    currentTrack =
                            act.getString(R.string.no_track);
                } else {
                    // Example: service Stopped, statusText "Song A", incoming "Song B" gives a
                    // blank title. The same case with statusText equal to no_track shows "Song B".
                    if (act.audioService != null
                            && act.audioService.getState() == PlaybackState.Stopped
                            && act.statusText != null
                            && !act.statusText.equals(
                            act.getString(R.string.no_track)
                    )) {
                        currentTrack = "";
                    }
                }
                act.setTrackTitle(currentTrack);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // The error message replaces the track title. A missing extra leaves the title as
                // it is.
                String errorMessage =
                        intent.getStringExtra(
                                "com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE"
                        );
                if (errorMessage != null) {
                    act.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
