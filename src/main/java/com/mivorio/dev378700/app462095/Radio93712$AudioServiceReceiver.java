/*
 * Updates the radio activity's playback controls from audio service broadcasts; the activity
 * registers this receiver in onStart and unregisters it in onStop. A broadcast is ignored unless
 * the service is playing the activity's own playlist. A state change redraws the play and pause
 * buttons, seek bar, elapsed time and title, then refreshes the list rows. Position, now-playing
 * text and error broadcasts each update one part of that display.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Radio93712$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every UI change goes through this activity's fields and
     * methods.
     */
    final Radio93712 activity;

    public Radio93712$AudioServiceReceiver(Radio93712 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before the action, so broadcasts about another playlist never move this screen's
        // buttons, seek bar or title.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
            // The playback has changed state
            String parcelableState = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
            intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
            // The STATE extra must hold the exact name of a PlaybackState constant; valueOf throws
            // on an unknown name and on null.
            final PlaybackState playerState = PlaybackState.valueOf(parcelableState);
            switch (playerState) {
            case Playing:
                activity.updatePlaybackUi();
                activity.updatePlayPauseButtons(true);
                // Leaving the paused state stops the repeating task that a Paused broadcast
                // starts, and makes the time view visible again.
                if (activity.progressTimer != null && activity.currentTimeView != null) {
                    activity.progressTimer.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                break;
            case Paused:
                activity.updatePlayPauseButtons(false);
                if (activity.progressTimer != null) {
                    activity.progressTimer.start();
                }
                break;
            case Preparing:
                // Preparing shows the pause button at once and resets the seek bar and elapsed
                // time to zero before playback starts.
                if (activity.audioService != null) {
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
            case Stopped:
                // onStop clears the seek bar field, so it is looked up again here before being
                // reset.
                if (activity.seekBar == null) {
                    activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setCurrentTime("0:00");
                activity.updatePlayPauseButtons(false);
                if (activity.progressTimer != null && activity.currentTimeView != null) {
                    activity.progressTimer.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                // Clears the title unless it already shows the no_track text. This matches the
                // NOW_PLAYING_TEXT_CHANGED branch, which blanks the title while the service is
                // stopped.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");                        
                }
                break;
            default:
                break;
            }
            ListAdapter adapter = activity.getListAdapter();
            // A null adapter passes the cast and is skipped; redrawing the rows lets them reflect
            // the new playback state.
            BaseAdapter baseAdapter = (BaseAdapter)adapter;
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
            // The playback position has changed
            if (activity.seekBar != null) {
                // Both branches update the elapsed time. Only this one also moves the seek bar,
                // which stays null until the Stopped branch looks it up.
                int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            } else {
                int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // The now playing text has changed
            String currentTrackTitle = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
            // A null or empty title falls back to the no_track string. A real title is blanked
            // instead while the service reports Stopped and the display is not already showing
            // no_track.
            if (currentTrackTitle == null || currentTrackTitle.length() == 0) {
                currentTrackTitle = activity.getString(R.string.no_track);
            } else {
                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    currentTrackTitle = "";
                }
            }
            activity.setTrackTitle(currentTrackTitle);
            } else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
            // Only ERROR broadcasts reach this branch, because the test excludes TRACK_CHANGED and
            // then requires ERROR; a null message leaves the title as it was.
            String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
            }
        }            
    }
}
