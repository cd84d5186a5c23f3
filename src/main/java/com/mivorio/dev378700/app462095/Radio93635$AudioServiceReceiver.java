/*
 * Updates the Radio93635 screen from the audio service's broadcasts. Playback state changes drive
 * the play/pause buttons, the seek bar, the time text, the title and a list redraw. Position
 * broadcasts move the seek bar and time text, and now-playing text and error broadcasts set the
 * title. Every broadcast is ignored unless the activity's playlist is the one loaded in the
 * service. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93635$AudioServiceReceiver extends BroadcastReceiver {
    final Radio93635 activity;

public Radio93635$AudioServiceReceiver(Radio93635 context) {
super();
        activity = context;
}

/* (non-Javadoc)
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that belong to another playlist would otherwise overwrite this screen's
        // controls, so nothing happens unless isPlayingPlaylist confirms that the service holds
        // this activity's playlist.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                String name = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlaybackState constant; valueOf
                // throws for a missing or unknown name.
                PlaybackState state = PlaybackState.valueOf(name);
                switch (state) {
                // Preparing a new track shows the service's now-playing text when the service is
                // connected, marks the controls as playing, and rewinds the seek bar and time text
                // to 0:00 before any position arrives.
                case Preparing:
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayState(true);
                    // The ticker is stopped only when the time view exists too, and the time view
                    // is then forced visible. Playing and Stopped repeat this step, while Paused
                    // starts the ticker instead.
                    if (activity.ticker != null) {
                        if (activity.timeView != null) {
                            activity.ticker.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    break;
                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayState(true);
                    if (activity.ticker != null) {
                        if (activity.timeView != null) {
                            activity.ticker.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case Paused:
                    activity.updatePlayState(false);
                    if (activity.ticker != null) {
                        activity.ticker.start();
                    }
                    break;
                case Stopped:
                    // onStop sets seekBar to null, so the view is looked up again here before it
                    // is rewound.
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    activity.updatePlayState(false);
                    if (activity.ticker != null) {
                        if (activity.timeView != null) {
                            activity.ticker.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    // Clears the title when playback stops, but keeps it when it already shows the
                    // no-track text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;
                default:
                    break;
                }
                // Redraws the list after any state change so rows can reflect the new playback
                // state; the list adapter must be a BaseAdapter for this cast.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same SEEK_POSITION value drives both the seek bar progress and the
                    // formatted time text; without a seek bar only the text changes.
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String track = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string. Otherwise, while the service is
                // stopped, the text is blanked unless the title already shows no-track. For
                // example, text "Song" with a stopped service and title "Song" becomes "", while a
                // playing service keeps "Song".
                if (track == null || track.length() == 0) {
                    track = activity.getString(R.string.no_track); 
                } else {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            track = "";
                    }
                }
                activity.setTrackTitle(track);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
