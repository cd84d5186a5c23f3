/*
 * Passes playback broadcasts from the audio service on to the radio activity's controls. A
 * broadcast is acted on only while the activity's playlist matches the service's playlist. A state
 * change resets or keeps the seek bar, time label, play/pause buttons and repeating timer, then
 * redraws the list. A position update moves the seek bar and time label, and now-playing text and
 * error broadcasts set the title line. The receiver reads and writes the activity's
 * package-visible fields directly, so it needs a live activity from its constructor.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93659$AudioServiceReceiver extends
        BroadcastReceiver {
    final Radio93659 activity;

    public Radio93659$AudioServiceReceiver(Radio93659 activity) {
        this.activity = activity;
    }

    /**
     * Maps a state name to a PlaybackState and gives null for a missing or unknown name instead of
     * throwing, so a bad extra ends onReceive quietly.
     */
    private static PlaybackState parseState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are dropped, so this screen never mirrors playback of
        // a list it is not showing.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String name = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                PlaybackState state = parseState(name);
                // An unknown or missing state returns before any view or the adapter is touched.
                if (state == null) {
                    return;
                }
                switch (state) {
                    case Stopped:
                        // The seek bar is looked up lazily because onStop clears the field; only
                        // this Stopped branch fetches it again, and the other branches skip it
                        // while it is null.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        // The timer is started only in the Paused branch; every other state stops
                        // it and makes the time label visible again, so whatever the timer left on
                        // the label is undone.
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // On stop the title is cleared, unless there is no status text or it
                        // already shows the no-track string, in which case it is kept.
                        if (activity.statusText == null ||
                                activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // Preserve status text
                        } else {
                            activity.setTrackTitle("");
                        }

                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // While preparing, the title takes the service's now-playing text and
                            // the time is reset to zero before any position arrives.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the repeating timer.
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                }
                // Rows are redrawn so they reflect the new state; this assumes the list adapter is
                // a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // The position goes to the seek bar only when the bar has already been found; the
                // time label is updated in both branches through TimeFormatter.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A null or empty text falls back to the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // Non-empty text is blanked while the service is stopped and the title already
                    // shows something other than no-track, which matches the Stopped branch that
                    // clears the title.
                    if (activity.audioService != null &&
                            activity.audioService.getState() == (PlaybackState.Stopped) &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // An error without a message leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
