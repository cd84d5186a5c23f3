/*
 * Applies playback broadcasts from the audio service to the Radio93662 screen it is constructed
 * with. onReceive ignores a broadcast unless the activity's playlist is the one the service is
 * playing, then dispatches on the action. State changes set the play and pause buttons, the seek
 * ticker, the seek bar and the time text. Position updates move the seek bar and the time, and
 * text and error broadcasts replace the track title. It writes straight into activity fields such
 * as seekBar and reads statusText, and the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93662$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio93662 activity;

    public Radio93662$AudioServiceReceiver(Radio93662 radio)
    {
        this.activity = radio;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingHere is false when no service or playlist is held, or when the service plays a
        // different playlist; in each of those cases all five actions are ignored.
        if (activity.isPlayingHere()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlaybackState constant, since Enum.valueOf throws on
                // a null or unknown name. States other than the four below go to default and only
                // trigger the list refresh.
                switch (PlaybackState.valueOf(state)) {
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        // Stopping the ticker and then setting the time view visible leaves the
                        // time shown steadily, whatever visibility it had before; both objects
                        // must exist or neither call is made.
                        if (activity.seekTicker != null) {
                            if (activity.timeCurrentView != null) {
                                activity.seekTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the ticker; Playing, Stopped and
                        // Preparing stop it.
                        if (activity.seekTicker != null) {
                            activity.seekTicker.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar is looked up again if null, because the activity clears it
                        // in onStop; Stopped rewinds it and the time to the start.
                        if (activity.seekBar == null) {
                            activity.seekBar = ((SeekBar)activity.findViewById(R.id.seekbar));
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.seekTicker != null) {
                            if (activity.timeCurrentView != null) {
                                activity.seekTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is cleared unless it already shows the no_track string, so
                        // that placeholder survives a stop.
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button, and
                        // rewinds the seek bar and time.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.seekTicker != null) {
                            if (activity.timeCurrentView != null) {
                                activity.seekTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    default:
                        break;
                }

                // Each state change ends by telling the list adapter its data changed so the rows
                // redraw.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing extra gives 0. The time text is updated whether or not the seek bar
                // exists.
                int pos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormatter.format(pos));
                } else {
                    activity.setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track string. Non-empty text is blanked when the
                // service is Stopped and the title is not already no_track: stopped with title
                // "Song A" and new text "Song B" gives an empty title, while a title of no_track
                // lets "Song B" through.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null) {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }

                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // A missing message leaves the current title untouched.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
