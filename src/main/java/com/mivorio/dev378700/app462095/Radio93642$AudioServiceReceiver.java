/*
 * Turns player broadcasts into UI updates on the owning activity. Every intent is dropped unless
 * the activity's playlist matches the service's playlist, so broadcasts about other content never
 * touch this screen. State changes switch between the play and pause buttons, reset or keep the
 * seek bar and time label, and start or stop the progress timer, then redraw the list. Position,
 * now-playing text and error broadcasts only update the seek bar, time label or title. The
 * receiver reads and writes the activity's package-visible fields directly, so it repeats their
 * null checks and lazy lookups.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Registered by the activity in onStart and unregistered in onStop. It mutates the activity's
 * fields in place rather than going through callbacks.
 */
public class Radio93642$AudioServiceReceiver extends BroadcastReceiver {

    final Radio93642 activity;

    public Radio93642$AudioServiceReceiver(Radio93642 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // isServicePlayingPlaylist is true only while the service is bound and holds a playlist
        // matching the activity's. Broadcasts that arrive while unbound, or while the service
        // works on other content, are ignored.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName =
                        intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant exactly, because Enum.valueOf
                // throws on a missing or unknown name. A valid state with no case below only
                // redraws the list.
                switch (PlaybackState.valueOf(stateName)) {
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // The outer check guarantees the service holds this playlist, so passing
                        // true hides play and shows pause.
                        activity.updatePlayPauseVisibility(true);
                        // The timer started by the Paused case is stopped only when the time label
                        // has already been looked up. If it has not, the timer keeps running.
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // A track being prepared starts from zero, so the seek bar and label are
                        // reset before any position broadcast arrives.
                        activity.setCurrentTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // updateNowPlaying pulls the position and title from the service and posts
                        // the progress updater one second ahead while audio is playing.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseVisibility(true);
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(
                                        View.VISIBLE);
                            }
                        }
                        break;
                    }
                    case Stopped: {
                        // onStop clears seekBar, so this is where it is looked up again by id
                        // before being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        // Passing false makes showPlay true whatever the service is doing, so the
                        // play button comes back.
                        activity.updatePlayPauseVisibility(false);
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(
                                        View.VISIBLE);
                            }
                        }
                        // statusText mirrors the last title passed to setTrackTitle. On stop the
                        // title is blanked, unless it already shows the no-track message, which is
                        // kept.
                        if (activity.statusText != null) {
                            final String noTracksMessage =
                                    activity.getString(R.string.no_track);
                            if (!activity.statusText.equals(noTracksMessage)) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    }
                    case Paused: {
                        activity.updatePlayPauseVisibility(false);
                        // Paused is the only case that starts the progress timer. The other three
                        // cases stop it when the time label exists.
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                    }
                }
                // Every state change ends by notifying the adapter, so rows bound to the playlist
                // redraw with the new state.
                final BaseAdapter adapter = (BaseAdapter)
                        activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // One seek position feeds both the seek bar and the formatted time label,
                // defaulting to 0 when the extra is absent. Without a seek bar, only the label
                // changes.
                if (activity.seekBar != null) {
                    final int trackPos = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(trackPos);
                    activity.setCurrentTimeText(
                            TimeFormatter.format(trackPos));
                } else {
                    activity.setCurrentTimeText(TimeFormatter.format(intent
                                    .getIntExtra(
                                            "com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
                                            0)));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // An empty or missing text shows the no-track string. A non-empty text is replaced
                // by an empty title when the service is Stopped and the title is not the no-track
                // string. Example: extra "Song", state Stopped, statusText "Old" sets the title to
                // "".
                String noTrackMessage;
                final String extra =
                        intent.getStringExtra(
                                "com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                if (extra == null || extra.length() == 0) {
                    noTrackMessage = activity.getString(R.string.no_track);
                } else {
                    noTrackMessage = extra;
                    if (activity.audioService != null) {
                        if (activity.audioService.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null
                                    && !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                                noTrackMessage = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(noTrackMessage);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title. A broadcast without a message changes
                // nothing.
                final String extra =
                        intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (extra != null) {
                    activity.setTrackTitle(extra);
                }
            }
        }
    }
}
