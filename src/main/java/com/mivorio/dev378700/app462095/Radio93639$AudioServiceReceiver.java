/*
 * Updates the screen from the audio service's broadcasts, but only while the service is playing
 * this activity's own playlist. A state change is decoded into a PlaybackState and drives the
 * play/pause buttons, the blink timer, the seek bar and the time text. After every state change
 * the list adapter is refreshed so the rows follow the new state. Position broadcasts move the
 * seek bar and time text, now-playing broadcasts set the track title, and error broadcasts show
 * their message as the title.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93639$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio93639 activity;
  
  public Radio93639$AudioServiceReceiver(Radio93639 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    // Broadcasts sent while the service plays a different playlist are dropped whole, so this
    // screen never shows another list's progress or title.
    if (activity.isPlayingThisPlaylist())
    {
      if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action))
      {
        final String stateText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");

        intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
        // valueOf throws IllegalArgumentException when the STATE extra names no PlaybackState
        // constant, and NullPointerException when the extra is missing.
        switch (PlaybackState.valueOf(stateText))
        {
        case Preparing:
          if (activity.audioService != null)
          {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          // Preparing counts as playing, so the pause button is already shown while the track
          // buffers.
          activity.updatePlayPauseButtons(true);
          if ((activity.progressTimer != null) && (activity.currentTimeView != null))
          {
            // Stopping the repeating task and forcing the time view visible undoes any blinking
            // left over from a pause.
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeText("0:00");

          break;

        case Playing:

          activity.updatePlaybackUi();
          activity.updatePlayPauseButtons(true);
          if ((activity.progressTimer != null) && (activity.currentTimeView != null))
          {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }

          break;

        case Paused:
           activity.updatePlayPauseButtons(false);
          if (activity.progressTimer != null) {
            // While paused, the repeating task toggles the time view, so the elapsed time blinks.
            activity.progressTimer.start();
          }
          break;

        case Stopped:
           // onStop sets seekBar to null, so it is looked up again before being reset.
           if (activity.seekBar == null) {
            activity.seekBar = ((SeekBar)activity.findViewById(R.id.seekbar));
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeText("0:00");
 
          activity.updatePlayPauseButtons(false);
          if ((activity.progressTimer != null) && (activity.currentTimeView != null))
          {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          // Blanks the title unless it already shows the no_track placeholder, which is then left
          // in place.
          if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
            activity.setTrackTitle("");
           }
           break;
        default:
          break;
        }
        // Runs for every state, including unhandled ones, and assumes the list adapter is a
        // BaseAdapter.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action))
      {
        // Both branches format the position with TimeFormatter; only the seek bar update depends
        // on the bar being found.
        if (activity.seekBar != null)
        {
          final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
          activity.setTimeText(TimeFormatter.format(position));
        }
      }
      else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
        // A missing or empty text falls back to the no_track string.
        if ((text == null) || (text.length() == 0)) {
          text = activity.getString(R.string.no_track);
        }
        else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && 
            (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          // While the service is stopped, any title other than the placeholder is blanked, in the
          // same way as the Stopped case above.
          text = "";
        }
        activity.setTrackTitle(text);
      }
      else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action))
      {
        final String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
        // A null message leaves the current title as it is.
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
    }
  }
}
