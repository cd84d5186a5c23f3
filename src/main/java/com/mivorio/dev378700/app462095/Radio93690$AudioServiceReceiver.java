/*
 * Turns playback broadcasts from the audio service into updates of the player activity's buttons,
 * title, elapsed time and list. Every broadcast is ignored unless isPlayingThisPlaylist reports
 * that the service holds the activity's playlist. State changes choose between the play and pause
 * buttons and start or stop the repeating seek updater. Position changes move the seek bar and
 * time label. Text and error broadcasts replace the title through setTrackTitle, which also
 * records the text in the activity's statusText.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93690$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose package-private views, service reference and status text this receiver reads
     * and writes directly; it is set once by the constructor.
     */
    final Radio93690 activity;

    public Radio93690$AudioServiceReceiver(Radio93690 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Checked once per broadcast. While the service is unbound or holds another playlist,
        // nothing below runs, so playback started from another playlist never moves these
        // controls.
        boolean thisPlaylist = activity.isPlayingThisPlaylist();
        if (thisPlaylist)
        {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");

                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant and NullPointerException when the STATE extra is missing,
                // so the sender must supply a valid state name.
                PlaybackState mediaState = PlaybackState.valueOf(state);
                switch (mediaState)
                {
                    case Playing:
                    {
                    	// Playing: refresh the title and time from the service, show pause instead
                    	// of play, and stop the updater so the elapsed time stays visible.
                    	activity.refreshPlaybackUi();
                        
                        activity.updatePlayPauseButtons(true);

                        activity.stopSeekUpdater();

                        break;
                    }
                    case Paused:
                        // Paused: show the play button and start the repeating updater;
                        // stopSeekUpdater describes that updater as blinking the elapsed time.
                        activity.updatePlayPauseButtons(false);
                        activity.startSeekUpdater();
                        break;
                    case Preparing:
                    {
                        // Preparing: take the title from the service, show the pause button, and
                        // zero the bar and time label before any position for the new track
                        // arrives.
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);

                        activity.stopSeekUpdater();

                        // The bar is zeroed only if it was already looked up. Unlike resetSeekBar,
                        // this branch does not search the layout for it.
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    }
                    case Stopped:
                    {
                        // Stopped: resetSeekBar looks the bar up if needed, then sets progress 0
                        // and the time to 0:00.
                        activity.resetSeekBar();
                        
                        activity.updatePlayPauseButtons(false);

                        activity.stopSeekUpdater();

                        String noTrack = activity.getString(R.string.no_track);
                        // The title is blanked only when it shows something other than the
                        // no-track string. For example, a title of "Song A" becomes empty, while a
                        // title already showing the no-track text is left as is.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(noTrack))
                        {
                            String statusText = "";
                            activity.setTrackTitle(statusText);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // After any state change the rows are redrawn, because the adapter may render the
                // current track or state differently.
                BaseAdapter list = (BaseAdapter)activity.getListAdapter();
                if (list != null)
                    list.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing position extra counts as 0. The same value feeds both the bar
                    // progress and TimeFormatter, so the bar's range and the formatter must use
                    // the same unit.
                    int plazaTime = intent.getIntExtra(
                    	"com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
                        0);
                    activity.seekBar.setProgress(plazaTime);
                    activity.setCurrentTime(TimeFormatter.format(plazaTime));
                }
                else
                {
                    int pos = intent.getIntExtra(
                        "com.mivorio.dev378700.app462095.extra.SEEK_POSITION",
                        0);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            	String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
            	// A missing or empty text falls back to the no-track string. Otherwise, while the
            	// service reports Stopped and the title shows real text, the new text becomes
            	// empty. For example, with "Song A" shown after a stop, an incoming "Song B"
            	// clears the title, which matches the Stopped branch above.
            	if (nowPlaying == null || nowPlaying.length() == 0)
            		nowPlaying = activity.getString(R.string.no_track);
            	else if (activity.audioService != null)
            	{
            		PlaybackState state = activity.audioService.getState();
            		if (state == PlaybackState.Stopped)
            		{
                        String noTrack = activity.getString(R.string.no_track);
                        if (activity.statusText != null && !activity.statusText.equals(noTrack))
                        {
                            nowPlaying = "";
                        }
            		}
            	}
            	
                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action))
            {
	            String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
	            // Without a message the title keeps its current text.
	            if (errorMessage != null)
	                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
