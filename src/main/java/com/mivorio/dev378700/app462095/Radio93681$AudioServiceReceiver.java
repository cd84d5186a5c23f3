/*
 * Turns audio service broadcasts into updates of the radio activity's playback controls, title and
 * time display. A broadcast is acted on only while the activity's playlist is the one loaded in
 * the service, so events about another playlist leave this screen alone. State changes drive the
 * play/pause buttons, the repeating timer and the seek bar, then refresh the list rows. Position,
 * now-playing text and error broadcasts update the clock or the title. The receiver reads and
 * writes the activity's package fields directly, so it is built around a live activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93681$AudioServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // This is the gate for every action: isPlayingThisPlaylist is false when the service is
        // unbound or holds a different playlist.
        if(activity.isPlayingThisPlaylist())
        {
            if("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(s))
            {
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws when the state extra is null or is not the name of a
                // PlaybackState constant.
                switch(PlaybackState.valueOf(state))
                {
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    // When a new track is preparing, the timer is stopped and the seek bar and
                    // clock are reset to zero before any position arrives.
                    activity.stopProgressTimer();
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressTimer();
                    // After a stop the title is cleared, unless it currently shows the no-track
                    // text, which is kept.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTimer();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Paused is the only state that starts the repeating timer; every other
                    // handled state stops it.
                    activity.startProgressTimer();
                    break;

                default:
                    break;
                }
                // After any state change the adapter is told its data changed, so the row views
                // are rebuilt with the new state.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(s))
            {
                if(activity.seekBar != null)
                {
                    // The position defaults to 0 when the extra is missing; without a seek bar
                    // only the clock text is updated.
                    int i = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    int j = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(j));
                }
            } else
            if("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // An empty or missing text is replaced by the no-track string. A non-empty text is
                // blanked while the service is stopped, unless the title already shows no-track.
                if(text != null && text.length() != 0)
                {
                    if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        text = "";
                } else
                {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else
            if(!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(s) && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(s))
            {
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if(message != null)
                    activity.setTrackTitle(message);
            }
        }
    }

    final Radio93681 activity;

    public Radio93681$AudioServiceReceiver(Radio93681 radio)
    {
        super();
        activity = radio;
    }
}
