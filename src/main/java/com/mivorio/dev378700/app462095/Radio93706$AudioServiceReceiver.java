/*
 * Turns AudioService broadcasts into screen updates for Radio93706. A broadcast is dropped unless
 * the service is playing the activity's own playlist. Otherwise the action picks a branch. State
 * changes toggle play and pause, the seek bar, the time label, the controls helper and the title,
 * and then redraw the list. Position changes move the seek bar and the time text, and text changes
 * and errors rewrite the title. It writes straight into the activity's package-private fields; the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93706$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and views this receiver reads and writes; it is set once at
     * construction.
     */
    final Radio93706 activity;

    public Radio93706$AudioServiceReceiver(Radio93706 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

       // A playlist mismatch means another playlist owns playback, so broadcasts about it leave
       // this screen untouched.
       if (activity.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws on a null or unknown name, so the STATE extra must carry a
                // valid PlaybackState name.
                switch (PlaybackState.valueOf(stateString)) {
                    // On Preparing, the title comes from the service and the pause button is
                    // shown. The controls helper stops, and the seek bar and time label rewind to
                    // zero before any position update arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        // The helper is stopped only when the time view also exists; if the view
                        // is null the helper keeps running.
                        if (activity.controlsHelper != null && activity.timeCurrentView != null) {
                            activity.controlsHelper.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        activity.updateNowPlaying();

                        activity.updatePlayPauseButtons(true);

                        if (activity.controlsHelper != null && activity.timeCurrentView != null) {
                            activity.controlsHelper.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        break;

                    // Paused shows the play button and starts the repeating controls helper. The
                    // Preparing, Playing and Stopped branches stop it again.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.controlsHelper != null) {
                            activity.controlsHelper.start();
                        }
                        break;

                    // The activity clears seekBar to null in onStop, so it is looked up again here
                    // before being reset.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");

                        activity.updatePlayPauseButtons(false);

                        if (activity.controlsHelper != null && activity.timeCurrentView != null) {
                            activity.controlsHelper.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Blanks the title unless it already holds the no-track placeholder. The
                        // NOW_PLAYING_TEXT_CHANGED branch below applies the same rule.
                        if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;

                    default:
                        break;
                }

                // The rows are redrawn after every state broadcast, including states the switch
                // ignores, so each row can reflect the new playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing position extra reads as 0, and the time label is updated even when
                // there is no seek bar.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);

                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                        intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track placeholder. A real text is blanked
                // while the service is stopped and the title is not the placeholder, which matches
                // the Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                           activity.audioService.getState() == PlaybackState.Stopped &&
                           activity.statusText != null &&
                           !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do for a track change
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // A null error message leaves the current title in place.
                String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
