/*
 * Turns playback broadcasts from the audio service into updates on the Radio93708 activity's
 * controls: state changes, seek position, now-playing text and errors. Every broadcast is dropped
 * unless the activity's playlist matches the service's playlist. The receiver works directly on
 * the activity's fields (seekBar, currentTimeView, positionUpdater, statusText) and on its helpers
 * setTrackTitle, setTimeText, updatePlayPauseButtons and updatePlaybackUi. Any of those views may
 * still be null, so each use is guarded. The activity registers the receiver in onStart and
 * unregisters it in onStop, so updates only arrive while the screen is started.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93708$AudioServiceReceiver extends BroadcastReceiver {
    final Radio93708 activity;

    public Radio93708$AudioServiceReceiver(Radio93708 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Checked for every action, so a screen showing one playlist never reflects position,
        // title or errors from a different playlist the service is playing.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for a name that is not a PlaybackState constant, so the
                // sender has to supply an exact constant name.
                PlaybackState state = PlaybackState.valueOf(stateName);

                switch (state) {
                    case Preparing:
                        // Show the new track title in case it changed.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        // Preparing counts as playing for the buttons, so pause is shown while the
                        // next track buffers; updatePlayPauseButtons still hides it if the
                        // playlist is not ours.
                        this.activity.updatePlayPauseButtons(true);

                        // Preparing, Playing and Stopped stop the repeating task that the Paused
                        // case starts and force the time label visible again. Both steps happen
                        // only once currentTimeView has been looked up.
                        if (this.activity.positionUpdater != null) {
                            if (this.activity.currentTimeView != null) {
                                this.activity.positionUpdater.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        // A track that is still preparing has no position yet, so the label and
                        // seek bar start from zero.
                        this.activity.setTimeText("0:00");
                        break;

                    case Paused:
                        // Paused shows the play button and starts the repeating position updater;
                        // the other three states stop it again.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.positionUpdater != null) {
                            this.activity.positionUpdater.start();
                        }
                        break;

                    case Playing:
                        // updatePlaybackUi refreshes the time and buttons from the service and,
                        // while playing, posts positionUpdateRunnable one second ahead on the time
                        // view.
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);

                        if (this.activity.positionUpdater != null) {
                            if (this.activity.currentTimeView != null) {
                                this.activity.positionUpdater.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case Stopped:
                        // onStop clears the activity's seekBar, so it is looked up again here
                        // before being reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);

                        if (this.activity.positionUpdater != null) {
                            if (this.activity.currentTimeView != null) {
                                this.activity.positionUpdater.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Make sure initial and generated titles get cleared when we no longer have a track
                        if (this.activity.statusText != null && !this.activity.statusText
                                .equals(this.activity.getString(R.string.no_track))) {
                            // Reached only when a title other than the no_track text is showing.
                            // For example, "Song A" is blanked to "", while an already shown
                            // no_track text stays.
                            this.activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Redraws the rows after any state change so per-row playing indicators follow the
                // service.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // The same extra sets the seek bar progress and, formatted by TimeFormatter, the
                // time label. Without a seek bar only the label changes.
                if (this.activity.seekBar != null) {
                    int seekPosition = intent
                            .getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);

                    this.activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent
                            .getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent
                        .getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A missing or empty title is shown as the no_track text instead of a blank line.
                if (title == null || title.length() == 0) {
                    title = this.activity.getString(R.string.no_track);
                } else {
                    if (this.activity.audioService != null) {
                        // A title that arrives while the service is stopped is replaced by ""
                        // unless the screen already shows the no_track text.
                        if (this.activity.audioService.getState() == PlaybackState.Stopped) {
                            // Make sure initial and generated titles get cleared when we no longer have a track
                            if (this.activity.statusText != null && !this.activity.statusText
                                    .equals(this.activity.getString(R.string.no_track))) {
                                title = "";
                            }
                        }
                    }
                }
                this.activity.setTrackTitle(title);
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
