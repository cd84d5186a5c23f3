/*
 * Updates the activity's playback controls from the audio service's broadcasts: state changes,
 * position updates, now-playing text and errors. It reads and writes the activity's shared
 * package-private fields (seekBar, positionTicker, timeCurrentView, statusText) and calls its UI
 * helpers such as setTrackTitle and setTimeText. Each broadcast is ignored unless
 * isPlayingPlaylist() holds, meaning the activity's playlist matches the one the service holds.
 * Events about another playlist therefore leave this screen untouched.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93704$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; the activity creates and registers this receiver in onStart and
     * unregisters it in onStop, so it only fires between those calls.
     */
    final Radio93704 activity;

    public Radio93704$AudioServiceReceiver(Radio93704 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (activity.isPlayingPlaylist())
        {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action))
            {
                // Handle a state change in the player.

                String stateStr = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // stateStr must name a PlaybackState constant exactly; Enum.valueOf throws on null
                // or on an unknown name, and no catch surrounds it.
                PlaybackState state = PlaybackState.valueOf(stateStr);

                switch (state)
                {
                    case Preparing:
                        // Prepare to track play progress

                        if (activity.audioService != null)
                        {
                            // The title comes from the service only while it is bound; otherwise
                            // the previous title stays.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        // Buttons switch to the playing layout as soon as preparation starts,
                        // before any audio is heard.
                        activity.updatePlayPauseButtons(true);

                        if (activity.positionTicker != null &&
                                activity.timeCurrentView != null)
                        {
                            // The ticker runs only in the paused state; the preparing, playing and
                            // stopped states each stop it and make the time view visible again.
                            activity.positionTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null)
                        {
                            // A track being prepared starts from zero on both the seek bar and the
                            // time text.
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        break;

                    // Playing redraws title, time and buttons through updatePlaybackUi, then
                    // forces the pause-button layout.
                    case Playing:
                        // Refresh the playback display
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);

                        if (activity.positionTicker != null &&
                                activity.timeCurrentView != null)
                        {
                            activity.positionTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.positionTicker != null)
                        {
                            // Paused is the one state that starts the ticker; the other handled
                            // states stop it again.
                            activity.positionTicker.start();
                        }

                        break;

                    case Stopped:
                        // seekBar is set to null in the activity's onStop, so it may need looking
                        // up again before it can be reset.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        if (activity.positionTicker != null &&
                                activity.timeCurrentView != null)
                        {
                            activity.positionTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it holds something other than the
                        // no-track string, so that placeholder survives a stop.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }

                        break;

                    default:
                        break;
                }

                // After any state change the list is redrawn so its rows reflect the new playback
                // state.
                BaseAdapter adapter = (BaseAdapter)
                        activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action))
            {
                // Update the player position

                if (activity.seekBar != null)
                {
                    // One position value drives both the seek bar progress and the formatted time;
                    // without a seek bar only the time text changes.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
                else
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");

                // Empty or missing text becomes the no-track string; non-empty text is blanked
                // when the service reports Stopped and the title currently shows something other
                // than no-track.
                if (text == null || text.length() == 0)
                {
                    text = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    // The player is stopped, so clear the text.

                    text = "";
                }

                activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action))
            {
                // The track changed.  Nothing to do right now.
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action))
            {
                String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");

                // A broadcast without a message leaves the title as it was; otherwise the error
                // replaces the track title.
                if (error != null)
                {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
