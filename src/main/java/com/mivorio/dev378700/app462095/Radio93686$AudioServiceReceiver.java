/*
 * Updates a Radio93686 screen from the audio service broadcasts it is registered for in onStart.
 * Every broadcast is dropped unless isPlaylistActive reports that the activity's playlist matches
 * the one the service holds, so a screen whose list is not playing leaves its controls alone.
 * STATE_CHANGED switches the play and pause buttons, resets the seek bar and elapsed time to 0:00
 * on Preparing and Stopped, and redraws the list rows. POSITION_CHANGED moves the seek bar and
 * time text, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the track title.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93686$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * Set once by the constructor; the receiver reads and writes the activity's package-visible
     * fields such as seekBar, progressTicker and statusText directly.
     */
    final Radio93686 activity;
    
    public Radio93686$AudioServiceReceiver(Radio93686 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio93686 activity = this.activity;
        String action = intent.getAction();
        // Only need to update the UI if this activity's playlist is the
        // active playlist
        boolean updateUi = activity.isPlaylistActive();
        if (updateUi) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlaybackState constant: valueOf
                // throws NullPointerException when the extra is missing and
                // IllegalArgumentException for any other string.
                switch (PlaybackState.valueOf(state)) {
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                        break;
                    case Playing:
                        // Update both title and progress
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null &&
                            activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // While preparing there is no position yet, so the title comes
                            // straight from the service and the time is forced to 0:00; passing
                            // true shows the pause button before sound starts.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null &&
                                activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // seekBar is null until it is first found and again after onStop, so it is
                        // looked up before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null &&
                            activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title only when it shows something other than the no_track
                        // text, so that message survives a stop.
                        if (activity.statusText != null && 
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Redraws the rows after every state change, including states that fall to the
                // default branch.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // Both branches format the same SEEK_POSITION value for the time text, with 0
                    // when the extra is missing; only this one also moves the seek bar.
                    int seekTo = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekTo);
                    activity.setCurrentTime(TimeFormatter.format(seekTo));
                } else {
                    activity.setCurrentTime(
                        TimeFormatter.format(intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String currentTrack = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track string. A real text is still blanked
                // when the service is Stopped and the title shows something other than no_track,
                // matching the Stopped branch above.
                if (currentTrack == null || currentTrack.length() == 0) {
                    currentTrack = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlaybackState playerState = activity.audioService.getState();
                    if (playerState == PlaybackState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        currentTrack = "";
                    }
                }
                activity.setTrackTitle(currentTrack);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update on a track change
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
      
}
