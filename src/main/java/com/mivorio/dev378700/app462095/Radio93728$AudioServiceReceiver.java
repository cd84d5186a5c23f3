/*
 * Turns playback broadcasts from the audio service into updates on the list screen it holds. State
 * changes switch the play and pause buttons, the blinking time display and the title. Position
 * broadcasts move the seek bar and the elapsed-time text, and now-playing-text and error
 * broadcasts set the title. Every broadcast is dropped unless the screen's playlist matches the
 * one the service holds, so a screen showing another playlist is never touched.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93728$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Screen whose fields and helpers each broadcast updates. It is set once in the constructor,
     * which the activity calls in onStart just before registering this receiver.
     */
    final Radio93728 activity;

    public Radio93728$AudioServiceReceiver(Radio93728 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or the screen has no
        // playlist, so broadcasts arriving before binding are ignored.
        if(activity.isPlayingThisPlaylist()) {
            if("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or names no PlaybackState constant,
                // and nothing here catches it.
                switch(PlaybackState.valueOf(state)) {
                    // A new track is starting, so the title is taken from the service, the buttons
                    // show pause, and the seek bar and time restart at 0:00.
                    case Preparing:
                        if(activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // The title is cleared only when it does not already show the no-track
                        // text, so that message survives a stop.
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updatePlayerUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;
                    // Paused shows the play button and starts the repeating blink of the time
                    // text.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they reflect the new state; the
                // cast assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                int seekPosition;
                // The seek bar is moved only when it has been looked up, because onStop clears it;
                // the time text is set in both branches.
                if(activity.seekBar != null) {
                    seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string. A non-empty text is
                // still blanked while the service reports Stopped and the title does not already
                // show the no-track string.
                if(text != null && text.length() != 0) {
                    if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            } else if("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if(error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
