/*
 * Turns broadcasts from the audio service into updates of the Radio93720 activity's play/pause
 * buttons, seek bar, elapsed-time text and track title. It acts only while the activity's playlist
 * matches the one the service is playing, then branches on the intent action. State changes switch
 * the buttons and start or stop the progress timer, position updates move the seek bar, and
 * now-playing text or error messages replace the title. All UI work is routed through Radio93720's
 * static helpers and its package-visible fields, and each state change ends by telling the list
 * adapter to redraw its rows.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93720$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service reference every branch reads; it is set once by the
     * constructor and must not be null.
     */
    final Radio93720 activity;

    public Radio93720$AudioServiceReceiver(final Radio93720 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context svcContext, final Intent svcIntent) {
        String error;

        final String action = svcIntent.getAction();

        // Broadcasts are dropped unless the activity's playlist matches the service's playlist, so
        // events about another playlist leave this screen untouched.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                error = svcIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                svcIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so senders must put the
                // exact constant name.
                PlaybackState playbackState = PlaybackState.valueOf(error);
                switch (playbackState) {
                    // A track is starting: show the service's now-playing text, show pause instead
                    // of play, stop the timer, and zero both the seek bar and the elapsed text.
                    case Preparing:
                        if (activity.audioService != null) {
                            Radio93720.showTrackTitle(activity, activity.audioService.getNowPlayingText());
                        }
                        // showPlaying(true) still shows pause only while the service plays this
                        // activity's playlist, which the check above has already confirmed.
                        Radio93720.showPlaying(activity, true);
                        Radio93720.stopProgressBlink(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio93720.showElapsedText(activity, "0:00");
                        break;
                    // On stop the title is blanked unless it already shows the no-track string, so
                    // that placeholder stays visible after stopping.
                    case Stopped:
                        Radio93720.resetSeekBar(activity);
                        Radio93720.showPlaying(activity, false);
                        Radio93720.stopProgressBlink(activity);
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                                Radio93720.showTrackTitle(activity, "");
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi re-reads title and position from the service and
                        // schedules timeUpdater while playing; the button update after it matches
                        // what it just set.
                        activity.refreshPlaybackUi();
                        Radio93720.showPlaying(activity, true);
                        Radio93720.stopProgressBlink(activity);
                        break;
                    case Paused:
                        // Paused is the only state that starts progressTimer; every other handled
                        // state stops it and sets the time view visible again.
                        Radio93720.showPlaying(activity, false);
                        Radio93720.startProgressBlink(activity);
                        break;
                    default:
                        break;
                }
                // Runs for every state, including unhandled ones; the cast requires the list
                // adapter to be a BaseAdapter subclass, which PlaylistAdapter set by
                // updateListView is expected to be.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is null until resetSeekBar looks it up and is cleared again in onStop,
                // so both branches update the elapsed text but only this one moves the bar.
                if (activity.seekBar != null) {
                    int pos = svcIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    Radio93720.showElapsedText(activity, Radio93720.formatTime(pos));
                } else {
                    int pos = svcIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    Radio93720.showElapsedText(activity, Radio93720.formatTime(pos));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = svcIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. Real text is blanked while
                // the service is stopped and the title is not already the no-track string,
                // matching the Stopped handling above.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    if (activity.audioService.getState() == PlaybackState.Stopped) {
                        if ((activity.statusText != null)
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                Radio93720.showTrackTitle(activity, nowPlaying);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title in place.
                error = svcIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (error != null)
                    Radio93720.showTrackTitle(activity, error);
            }
        }
    }
}
