/*
 * Turns audio-service broadcasts into updates of the Radio93714 activity's now-playing area. State
 * changes adjust the title, play/pause buttons, repeating timer, seek bar and time text; position
 * changes move the seek bar and time text; text changes replace the title; errors show their
 * message. Every branch is skipped unless the activity's isPlaylistActive reports that its
 * playlist matches the service's, so broadcasts about another list leave this screen alone. The
 * activity registers it in onStart and unregisters it in onStop, and it reaches private activity
 * methods through static access$ helpers such as access$5500 (setTrackTitle), access$3600
 * (updatePlayPauseButtons) and access$5600 (setCurrentTimeText).
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93714$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Activity whose fields and views are updated; set once by the constructor.
     */
    final Radio93714 activity;

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // isPlaylistActive also requires a bound service, so no update happens before binding or
        // after onDestroy clears audioService.
        if (activity.isPlaylistActive())
        {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(s))
            {
                // PlaybackState.valueOf throws NullPointerException when the extra is missing and
                // IllegalArgumentException on an unknown name, so every STATE_CHANGED broadcast
                // must carry a valid state name.
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                switch (PlaybackState.valueOf(state))
                {
                // Preparing shows the service's now-playing text, shows the pause button, stops
                // the repeating timer through access$5800 and rewinds the seek bar and time text
                // to the start.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        Radio93714.access$5500(activity, activity.audioService.getNowPlayingText());
                    }
                    Radio93714.access$3600(activity, true);
                    Radio93714.access$5800(activity);
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    Radio93714.access$5600(activity, "0:00");
                    break;

                // Stopped zeroes the seek bar and time through access$6000, which also looks the
                // seek bar up if needed; the title is blanked only when it is not already the
                // no-track text, so that placeholder survives a stop.
                case Stopped:
                    Radio93714.access$6000(activity);
                    Radio93714.access$3600(activity, false);
                    Radio93714.access$5800(activity);
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        Radio93714.access$5500(activity, "");
                    }
                    break;

                // The two static calls only return constants; updateNowPlayingUi refreshes the
                // time, schedules progressUpdater while playing and sets the buttons again.
                case Playing:
                    Radio93714.access$3000();
                    Radio93714.access$3700();
                    activity.updateNowPlayingUi();
                    Radio93714.access$3600(activity, true);
                    Radio93714.access$5800(activity);
                    break;

                // Paused shows the play button and starts the repeating updateTimer through
                // access$6300.
                case Paused:
                    Radio93714.access$3600(activity, false);
                    Radio93714.access$6300(activity);
                    break;

                default:
                    break;
                }
                // Runs after every state, including unknown ones, so the adapter rebinds its rows
                // with the new playback state.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if (baseadapter != null)
                {
                    baseadapter.notifyDataSetChanged();
                }
            } else
            if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(s))
            {
                // Both branches format the same SEEK_POSITION through access$2800
                // (TimeFormatter.format); without a seek bar only the time text changes.
                if (activity.seekBar != null)
                {
                    int i = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
                    Radio93714.access$5600(activity, Radio93714.access$2800(i));
                } else
                {
                    Radio93714.access$3700();
                    int j = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    Radio93714.access$5600(activity, Radio93714.access$2800(j));
                }
            } else
            if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                Radio93714.access$4000();
                String s1 = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track string; non-empty text is
                // blanked instead when the service is stopped and the title shows something other
                // than no-track, matching the Stopped branch.
                if (s1 == null || s1.length() == 0)
                {
                    s1 = activity.getString(R.string.no_track);
                } else
                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    s1 = "";
                }
                Radio93714.access$5500(activity, s1);
            } else
            if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(s) && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(s))
            {
                String s2 = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                if (s2 != null)
                {
                    Radio93714.access$5500(activity, s2);
                }
            }
        }
    }

    /**
     * The activity passes itself when it registers this receiver in onStart.
     */
    public Radio93714$AudioServiceReceiver(Radio93714 radio)
    {
        super();
        activity = radio;
    }
}
