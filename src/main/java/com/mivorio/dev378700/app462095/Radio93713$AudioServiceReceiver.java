/*
 * Mirrors the audio service's playback broadcasts onto the Radio93713 activity's controls by
 * reading and writing its package-visible fields, such as seekBar, timeCurrentView, delayedTask,
 * statusText and audioService. The activity creates and registers an instance in onStart and
 * unregisters it in onStop, so it only acts while the activity is started. Each broadcast is
 * dropped unless isPlayingThisPlaylist reports that the service holds a playlist matching the
 * activity's. State broadcasts switch the play/pause buttons, reset the seek bar and elapsed time
 * and start or stop delayedTask, then redraw the list. Position, now-playing and error broadcasts
 * update the elapsed time or the title line through setTrackTitle.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93713$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Owning activity, fixed at construction; every UI change goes through its fields and methods.
     */
    final Radio93713 radio;

    public Radio93713$AudioServiceReceiver(final Radio93713 aRadio)
    {
        super();
        radio = aRadio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // This guard covers every action, so broadcasts about another playlist never touch this
        // screen, not even errors.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the state extra is missing (NullPointerException) or
                // names no PlaybackState constant (IllegalArgumentException), so the sender must
                // always put a constant's name.
                final PlaybackState state = PlaybackState.valueOf(s);

                switch (state) {
                    case Preparing:

                        if (radio.audioService != null) {
                            // Preparing takes the title straight from the bound service, because
                            // the new track's text may not have been broadcast yet.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        // Passing true shows the pause button only while the service plays this
                        // playlist, which the outer guard has already checked.
                        radio.updatePlayPauseButtons(true);

                        // delayedTask is the repeating task that Paused starts. Stopping it and
                        // forcing the time view visible keeps the elapsed time from being left in
                        // whatever visibility that task last set.
                        if (radio.delayedTask != null && radio.timeCurrentView != null) {
                            radio.delayedTask.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        // The new track starts from zero, so the seek bar and the elapsed-time
                        // text are reset together.
                        radio.setCurrentTime("0:00");
                        break;

                    case Playing:

                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);

                        if (radio.delayedTask != null && radio.timeCurrentView != null) {
                            radio.delayedTask.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:

                        radio.updatePlayPauseButtons(false);
                        if (radio.delayedTask != null) {
                            radio.delayedTask.start();
                        }
                        break;

                    case Stopped:

                        // onStop nulls seekBar, so a Stopped broadcast that arrives after a
                        // restart looks the view up again before resetting it.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");

                        radio.updatePlayPauseButtons(false);

                        if (radio.delayedTask != null && radio.timeCurrentView != null) {
                            radio.delayedTask.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it isn't already the no_track text, so a
                        // "no track" message stays on screen after stopping.
                        if (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                }

                // Every state change redraws the list, so the rows can show the new playback state
                // of the current track.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {

                if (radio.seekBar != null) {
                    // The same value drives both the seek bar's progress and the formatted elapsed
                    // time. The time text is still updated when the seek bar isn't available.
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    radio.setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");

                // A missing or empty text becomes the no_track string. Non-empty text that arrives
                // while the service is stopped is blanked, unless the title already shows
                // no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                }
                else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                    if (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }

                radio.setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // A null error message is ignored, so the current title stays in place.
                String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (statusText != null) {
                    radio.setTrackTitle(statusText);
                }
            }
        }
    }
}
