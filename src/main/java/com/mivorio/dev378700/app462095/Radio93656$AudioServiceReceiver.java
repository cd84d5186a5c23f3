/*
 * Turns broadcasts from the audio service into updates of the Radio93656 screen.
 * Radio93656.onStart builds it with the activity and registers it for the state, now-playing text,
 * position, track and error actions, and onStop unregisters it. Each broadcast is dropped unless
 * the service's playlist matches the activity's. Otherwise onReceive branches on the action and
 * calls the activity's helpers for the track title, play and pause buttons, progress ticker, seek
 * bar and elapsed text, and redraws the list after a state change.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93656$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and service reference every broadcast updates; fixed by the
     * constructor, so one receiver serves one activity instance.
     */
    final Radio93656 activity;

    public Radio93656$AudioServiceReceiver(Radio93656 radioActivity) {
        super();

        activity = radioActivity;
    }   // End AudioServiceReceiver(Radio93656)

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Read once per broadcast. It is false while the activity has no service or playlist, or
        // while the service holds a playlist that does not match, so updates about another
        // playlist leave this screen untouched.
        boolean isPlayingCurrentPlaylist = activity.isServicePlayingPlaylist();

        if (isPlayingCurrentPlaylist) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateCode = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int playerCode = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // The STATE extra must carry a PlaybackState constant name: valueOf throws
                // IllegalArgumentException on any other name and NullPointerException when the
                // extra is missing.
                PlaybackState newState = PlaybackState.valueOf(stateCode);

                switch (newState) {

                    // A new track is starting: show the service's now-playing text and the pause
                    // button, stop the ticker, and put the seek bar and elapsed time back to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }   // End if we have an audioService    

                        // Passing true shows the pause button only if the service still plays this
                        // playlist, because updatePlayPauseButtons repeats that check.
                        activity.updatePlayPauseButtons(true);

                        activity.stopProgressTicker();

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedText("0:00");
                        break;

                    case Stopped:
                        // Reset seek back to beginning.
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);

                        activity.stopProgressTicker();
                        
                        // The title is blanked only when it shows real text; the no-track
                        // placeholder is left in place.
                        if ((activity.statusText != null) &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        Radio93656.hasSeekBar();
                        Radio93656.showsElapsedTime();
                        // Refreshes the elapsed time and buttons from the service and, while it
                        // plays, schedules the position updater one second later.
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);

                        activity.stopProgressTicker();
                        break;

                    // Paused is the only state that starts the repeating ticker; Preparing,
                    // Stopped and Playing stop it and leave the elapsed time visible.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        activity.startProgressTicker();
                        break;

                    default:
                        // Nothing to show yet.
                        break;
                }   // End switch based on playback state

                // Rows are redrawn after every state change so list items can reflect the new
                // state; the cast relies on refreshList having installed a PlaylistAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }   // End if have display adapter
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra counts as 0 and is shown as 0:00. With a seek bar,
                // both the bar and the elapsed text move; without one, only the text changes.
                if (activity.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setElapsedText(Radio93656.formatPosition(pos));
                } else {
                    Radio93656.showsElapsedTime();
                    int pos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.setElapsedText(Radio93656.formatPosition(pos));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio93656.showsNowPlayingText();
                String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no-track string. Real text is replaced
                // by an empty title when the service reports Stopped, unless the title currently
                // shows the no-track string.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    // Clear the title once playback has stopped.
                    if (activity.audioService.getState() == PlaybackState.Stopped) {
                        if ((activity.statusText != null) &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }   // End if we have a service and we're stopped
                }   // End if we have text
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // A missing ERROR_MESSAGE extra leaves the current title as it is; otherwise the
                // message takes the title's place.
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }   // End if have a message
            }  
        }   // End if we're still playing our current playlist
    }   // End onReceive(Context, Intent)

}   // End AudioServiceReceiver class
