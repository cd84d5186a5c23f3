/*
 * Turns the audio service's broadcasts into updates of the Radio93680 player screen. The activity
 * creates and registers this receiver in onStart and unregisters it in onStop. onReceive
 * dispatches on the intent action and calls back into the activity's package-private fields and
 * helpers: seekBar, statusText, audioService, setTrackTitle and the position updater. Nothing
 * happens unless the activity's playlist matches the one the service is playing.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from the audio service and updates the player UI.
 */
public class Radio93680$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and state the handled actions update; supplied by the constructor.
     */
    final Radio93680 activity;

    public Radio93680$AudioServiceReceiver(Radio93680 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Now check the broadcast
        String action = intent.getAction();

        // If the current playlist is not the playing playlist, ignore the event

        if (activity.isPlayingPlaylist()) {
            // STATE_CHANGED carries a state name and a player type; only the state drives the
            // switch below.
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(
                action)) {
                // STATE must name a PlaybackState constant, because the valueOf call below throws
                // for a null or unknown name.
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

                // Change the UI based on the state change.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing shows the service's title and the pause button, stops the
                    // repeating position task and resets progress to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);
                        activity.stopPositionUpdater();

                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        break;
                    // Stopped clears progress and shows the play button. It also blanks the title,
                    // unless the label already holds the no_track message, which stays visible.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopPositionUpdater();

                        if ((activity.statusText != null) &&
                            !(activity.statusText.equals(
                                activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }

                        break;
                    // Playing lets updatePlaybackUi refresh the time and schedule
                    // positionRunnable. The repeating position task is stopped, which also makes
                    // the time label visible again.
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopPositionUpdater();
                        break;
                    // Paused brings back the play button and starts the repeating position task.
                    // The Preparing, Stopped and Playing branches stop it again.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startPositionUpdater();
                        break;
                    default:
                        break;
                }

                // Force the list to redraw
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                // Each STATE_CHANGED also redraws the list rows; a missing adapter is skipped.
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // Set the seek bar position
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0. The time label is still updated in
                    // the else branch when there is no seek bar.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);

                    activity.setCurrentTimeText(
                        TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String audioTitle = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");

                // A non-empty title is shown as is. The exception is when the service is Stopped
                // and the label is not the no_track message; then the label is blanked, matching
                // the Stopped case above.
                if ((audioTitle != null) && (audioTitle.length() != 0)) {
                    // Blank the title when the player has stopped
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) &&
                        (activity.statusText != null) && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        audioTitle = "";
                    }
                }
                else {
                    // A null or empty title from the service is shown as the no_track string.
                    audioTitle = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(audioTitle);
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // An ERROR without an ERROR_MESSAGE extra leaves the title unchanged.
                String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");

                if (error != null) activity.setTrackTitle(error);
            }
        }
    }
}
