/*
 * Turns the audio service's broadcasts into UI updates on the Radio93732 activity. Each action is
 * ignored unless isServicePlayingPlaylist is true, so broadcasts about another playlist never
 * touch this screen. The activity registers the receiver in onStart and unregisters it in onStop,
 * so it acts only while the screen is started. State changes switch the play and pause buttons,
 * the progress updater and the title. Position changes move the seek bar and time text, and
 * now-playing text and error messages go to the title line.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93732$AudioServiceReceiver extends BroadcastReceiver {

    final Radio93732 activity;

    public Radio93732$AudioServiceReceiver(Radio93732 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      final boolean isServicePlayingPlaylist = activity.isServicePlayingPlaylist();
      if (isServicePlayingPlaylist) {
        if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
          String stateStr = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
          final int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
          // PlaybackState.valueOf throws if the STATE extra is missing or names no PlaybackState
          // constant.
          final PlaybackState state = PlaybackState.valueOf(stateStr);
          switch (state) {
            // Playing stops the progress updater and Paused starts it; the activity's Preparing
            // and Stopped handling also stops it.
            case Playing: {
              activity.updateNowPlaying();
              activity.updatePlayPauseButtons(true);
              activity.stopProgressUpdater();
              break;
            }
            case Paused:
              activity.updatePlayPauseButtons(false);
              activity.startProgressUpdater();
              break;
            // Preparing takes the title from the service and zeroes the seek bar and time text
            // before the new track reports a position.
            case Preparing:
              if (activity.audioService != null) {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
              }
              activity.updatePlayPauseButtons(true);
              activity.stopProgressUpdater();
              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }
              activity.setCurrentTime("0:00");
              break;
            // The title is cleared only when it shows something other than the "no track" text. A
            // status such as "Listening to X" becomes empty, while the "no track" text stays.
            case Stopped:
              activity.resetProgress();
              activity.updatePlayPauseButtons(false);
              activity.stopProgressUpdater();
              if (activity.statusText != null
                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                activity.setTrackTitle("");
              }
              break;
            default:
              break;
          }
          // The list is redrawn for every state change so each row's appearance follows the new
          // state.
          BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
          if (activity.seekBar != null) {
            int seekPos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(seekPos);
            activity.setCurrentTime(TimeFormatter.format(seekPos));
          }
          else {
            int seekPos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
            activity.setCurrentTime(TimeFormatter.format(seekPos));
          }
        }
        else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
          // A null or empty text falls back to the "no track" string; a non-empty text is still
          // blanked below if the service is stopped.
          if (text == null || text.length() == 0) {
            text = activity.getString(R.string.no_track);
          }
          else {
            if (activity.audioService != null) {
              PlaybackState playbackState = activity.audioService.getState();
              if (playbackState == PlaybackState.Stopped) {
                // While stopped, clear the text unless the "no track" text is shown
                if (activity.statusText != null
                  && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  text = "";
                }
              }
            }
          }
          activity.setTrackTitle(text);
        }
        else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
          // A track change needs no update here.
        }
        else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
          String msg = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
          // A broadcast without a message leaves the current title as it is.
          if (msg != null) {
            activity.setTrackTitle(msg);
          }
        }
      }
    }
  }
