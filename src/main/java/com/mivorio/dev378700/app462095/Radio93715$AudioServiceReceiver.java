/*
 * Listens for the audio service's broadcasts and mirrors them onto the Radio93715 screen it was
 * built with. State changes switch the play and pause buttons, the blinking time display and the
 * seek bar. Position updates move the seek bar and the time text, and now-playing text and error
 * messages replace the track title. Every update goes through the activity's package-private
 * fields and methods, which look their views up again when a reference has been cleared. A
 * broadcast is acted on only while the activity's playlist is the one the service is playing.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

/**
 * The activity creates and registers this receiver in onStart and unregisters it in onStop, so it
 * only reacts while the activity is started.
 */
public class Radio93715$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields, views and helper methods each broadcast updates; it is fixed at
     * construction.
     */
    final Radio93715 radio;

    public Radio93715$AudioServiceReceiver(Radio93715 radio) {
        super();
        this.radio = radio;
    }

    //
    //  Called when the broadcast is received
    //
    @Override
    public void onReceive(Context context, Intent intent) {
        //  Get action
        String action = intent.getAction();
        // Broadcasts that arrive while the service plays another playlist are dropped whole,
        // errors and text changes included, so this screen keeps showing its own list's state.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra(
                        "com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // A state broadcast without the state extra changes nothing, not even the list
                // refresh at the end of this branch.
                if (stateText == null) {
                    return;
                }
                PlaybackState playerState;
                try {
                    // The extra must spell an enum constant exactly; any other name throws here
                    // and the broadcast is ignored without touching the display.
                    playerState = PlaybackState.valueOf(
                        stateText);
                } catch (IllegalArgumentException ex) {
                    return;
                }
                switch (playerState) {
                    // Preparing resets the display for a new track: the service's title, the pause
                    // button, a steady time of 0:00 and an empty seek bar.
                    case Preparing:
                        //  Display track title
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        //  Show pause button
                        radio.updatePlayPauseButtons(true);
                        //  Stop blinking and show time
                        if (radio.throttle != null && radio.timeCurrentView != null) {
                            radio.throttle.stop();
                            // The time view is made visible once the blinking stops, so it shows
                            // whatever state the blink left it in.
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        //  Set timer to 0:00
                        radio.setTimeText("0:00");
                        break;
                    // Playing refreshes title and time through updateNowPlaying, which also
                    // schedules the once-a-second progress update while the service plays.
                    case Playing:
                        //  Display track/status information
                        radio.updateNowPlaying();
                        //  Show pause button
                        radio.updatePlayPauseButtons(true);
                        //  Stop blinking and show time
                        if (radio.throttle != null && radio.timeCurrentView != null) {
                            radio.throttle.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        //  Reset track progress
                        if (radio.seekBar == null) {
                            // The activity clears its seek bar reference in onStop, so the view is
                            // looked up again here before it is reset.
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        //  Display initial time
                        radio.setTimeText("0:00");
                        //  Show play button
                        radio.updatePlayPauseButtons(false);
                        //  Stop blinking and show time
                        if (radio.throttle != null && radio.timeCurrentView != null) {
                            radio.throttle.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        //  Display idle status
                        if (radio.statusText != null && radio.statusText.equals(
                                radio.getString(R.string.no_track)) == false) {
                            //  Reset track title
                            radio.setTrackTitle("");
                        }
                        break;
                    // Paused shows the play button and starts the blinking time; the seek bar and
                    // time stay where they were.
                    case Paused:
                        //  Show play button
                        radio.updatePlayPauseButtons(false);
                        //  Start blinking
                        if (radio.throttle != null) {
                            radio.throttle.start();
                        }
                        break;
                }
                //  Mark list data as changed so that play position shows
                ListAdapter adapter = radio.getListAdapter();
                // Every handled state redraws the list so the rows can show the new playback
                // position; the adapter is cast to BaseAdapter for this.
                if (adapter != null) {
                    BaseAdapter baseAdapter = (BaseAdapter)adapter;
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches set the time text; the seek bar moves only if the activity still
                // holds it, since it is not looked up here.
                if (radio.seekBar != null) {
                    //  Advance progress bar
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    // A missing position extra reads as 0, which empties the bar and shows the
                    // formatter's zero time.
                    radio.seekBar.setProgress(seekPosition);
                    //  Show current position
                    String timeCurrent = TimeFormatter.format(seekPosition);
                    //  Update display
                    radio.setTimeText(timeCurrent);
                } else {
                    //  Show current position
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    String timeCurrent = TimeFormatter.format(seekPosition);
                    //  Update display
                    radio.setTimeText(timeCurrent);
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                //  Get now-playing text from intent
                String nowPlayingText = intent.getStringExtra(
                        "com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                //  Check for null text
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    // Missing or empty text falls back to the no-track string.
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    //  Ensure we show only the track title
                    if (radio.audioService != null &&
                            radio.audioService.getState() == PlaybackState.Stopped) {
                        // While the service is stopped and the title shows something other than
                        // no-track, the incoming text is replaced by an empty title, matching the
                        // Stopped case.
                        if (radio.statusText != null && radio.statusText.equals(
                                radio.getString(R.string.no_track)) == false) {
                            //  Reset track title to empty string
                            nowPlayingText = "";
                        }
                    }
                }
                //  Reset text
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                //  Track changes need no handling here
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                //  Get status
                String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                //  Reset text
                if (errorMessage != null) {
                    // An error broadcast without a message leaves the title as it was.
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
