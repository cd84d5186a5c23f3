/*
 * Turns the audio service's broadcasts into screen updates on the Radio93655 activity that creates
 * it. State changes toggle the play and pause buttons, reset the seek bar and time label and start
 * or stop the activity's repeating timer. Position broadcasts move the seek bar and time label,
 * and now-playing text and error broadcasts set the track title. Every branch runs only while
 * isPlayingHere() is true, so broadcasts about a playlist other than the one on screen change
 * nothing. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93655$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Keeps the activity so that each broadcast can reach the activity's views, timer and service
     * reference directly.
     */
    public Radio93655$AudioServiceReceiver(Radio93655 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before the action is examined, so all five actions are dropped while the service
        // is playing a different list or either side has no playlist yet.
        if (activity.isPlayingHere()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int serviceType = intent.getIntExtra(
                        "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws when the state extra is missing or names no constant, so the
                // sender must always include a valid state name.
                switch (PlaybackState.valueOf(stateName)) {
                case Preparing:
                    if (activity.audioService != null) {
                        // The title is read from the service when preparing starts, because the
                        // track may have changed and no separate title broadcast is guaranteed
                        // first.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.timeCurrentView != null && activity.progressTimer != null) {
                        // The timer is started on Paused, so every non-paused state stops it and
                        // makes the time label visible again.
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    // A new track starts from zero, so the label is reset before any position
                    // broadcast arrives.
                    activity.setTimeText("0:00");
                    break;
                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    if (activity.timeCurrentView != null && activity.progressTimer != null) {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                    break;
                case Stopped:
                    if (activity.seekBar == null) {
                        // The seek bar field is cleared in onStop, so it is looked up again here
                        // before being reset.
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.timeCurrentView != null && activity.progressTimer != null) {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // If status text is defined and not "no track", clear it
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // No title if audio service is stopped
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                }
                // Runs after every state change so list rows are redrawn with the new playback
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the time label; the seek bar is moved only when the
                // activity has cached it.
                if (activity.seekBar != null) {
                    int value = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(value);
                    activity.setTimeText(TimeFormatter.format(value));
                } else {
                    int value = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(value));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track resource string instead of a blank
                // title.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        // While the service is stopped, a real title is replaced with an empty
                        // one, which matches the Stopped branch above, unless the title already
                        // shows no_track.
                        if (activity.audioService.getState() == PlaybackState.Stopped) {
                            // No track if audio service stopped
                            if (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // Error text replaces the title only when the broadcast carries a message, so the
                // old title stays otherwise.
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
    
    final Radio93655 activity;

}
