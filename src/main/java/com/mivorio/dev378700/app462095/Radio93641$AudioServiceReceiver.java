/*
 * Copies the audio service's broadcasts onto the activity's player controls, but only while the
 * service is playing the activity's own playlist. Broadcasts about any other list are dropped. A
 * STATE_CHANGED broadcast is turned into a PlaybackState and mapped to one of four updates of the
 * title, play/pause buttons, seek bar, elapsed time and positionTask, and then the list adapter is
 * told to redraw. POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets
 * the title with fallbacks, and ERROR shows the message as the title. The activity creates and
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93641$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every branch reads and writes the package-visible fields and
     * methods of this activity.
     */
    final Radio93641 radio;

    public Radio93641$AudioServiceReceiver(Radio93641 parent) {
        radio = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        final Radio93641 fc = radio;
        
        // False while the service is unbound, or when the activity's list is null or does not
        // match the service's list, so such broadcasts change nothing at all.
        if (fc.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                int playerTypeId = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant and NullPointerException when the STATE extra is absent.
                PlaybackState nextState = PlaybackState.valueOf(newState);
                switch (nextState) {
                    // A new track is being prepared: show its title when the service is bound,
                    // show the pause button, and reset the seek bar and time to zero.
                    case Preparing:
                    {
                        if (fc.audioService != null) {
                            fc.setTrackTitle(fc.audioService.getNowPlayingText());
                        }
                        fc.updatePlayButtons(true);

                        // Reverses what the Paused branch does: the repeating positionTask is
                        // stopped and the time view is made visible again.
                        if (fc.positionTask != null && fc.currentTimeView != null) {
                            fc.positionTask.stop();
                            fc.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (fc.seekBar != null) {
                            fc.seekBar.setProgress(0);
                        }
                        
                        fc.setCurrentTime("0:00");
                        break;
                    }
                    case Playing:
                    {
                        // updateNowPlaying refreshes the time and schedules the next position
                        // update, but it sets the title only if trackTitleView has not been looked
                        // up yet.
                        fc.updateNowPlaying();
                        fc.updatePlayButtons(true);

                        if (fc.positionTask != null && fc.currentTimeView != null) {
                            fc.positionTask.stop();
                            fc.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case Paused:
                    {
                        // Paused shows the play button and starts positionTask; the Preparing,
                        // Playing and Stopped branches stop it again.
                        fc.updatePlayButtons(false);
                        if (fc.positionTask != null) {
                            fc.positionTask.start();
                        }
                        break;
                    }
                    case Stopped:
                    {
                        // onStop sets seekBar to null, so it is looked up again here before being
                        // reset.
                        if (fc.seekBar == null) {
                            fc.seekBar = (SeekBar)fc.findViewById(R.id.seekbar);
                        }
                        if (fc.seekBar != null) {
                            fc.seekBar.setProgress(0);
                        }
                        fc.setCurrentTime("0:00");
                        fc.updatePlayButtons(false);

                        if (fc.positionTask != null && fc.currentTimeView != null) {
                            fc.positionTask.stop();
                            fc.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // After a stop the title is blanked unless it already shows the no-track
                        // text; statusText holds whatever was last passed to setTrackTitle.
                        if (fc.statusText != null && !fc.statusText.equals(fc.getString(R.string.no_track))) {
                            fc.setTrackTitle("");
                        }
                        break;
                    }
                    default: {
                    	break;
                    }
                }

                // Runs for every state, including those the switch ignores, so the rows drawn from
                // the playlist reflect the new state.
                BaseAdapter adapter = ((BaseAdapter)fc.getListAdapter());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text changes; in both cases a missing extra
                // reads as position 0.
                if (fc.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    fc.seekBar.setProgress(position);
                    fc.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    fc.setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no-track string. Non-empty text becomes
                // an empty title when the service is stopped and the title is not already the
                // no-track text, which keeps the same rule as the Stopped branch.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = fc.getString(R.string.no_track);
                }
                else if (fc.audioService != null &&
                        fc.audioService.getState() == PlaybackState.Stopped &&
                        fc.statusText != null &&
                        !fc.statusText.equals(fc.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                fc.setTrackTitle(nowPlayingText);
            }
            else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (errorMessage != null) {
                    fc.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
