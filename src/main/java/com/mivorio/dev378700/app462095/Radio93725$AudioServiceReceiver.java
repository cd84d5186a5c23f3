/*
 * Turns playback broadcasts from the audio service into updates on the owning radio screen. State
 * changes switch the play and pause buttons, the progress timer and the seek bar. Position ticks
 * move the seek bar and elapsed time. Now-playing text and error messages go to the track title.
 * Every broadcast is dropped unless the service is playing the screen's own playlist, so another
 * screen's playback never touches these views.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93725$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Screen whose views and service reference every handler updates; set once in the constructor.
    */
   final Radio93725 owner;

   public Radio93725$AudioServiceReceiver(Radio93725 paramRadio93725)
   {
      this.owner = paramRadio93725;
   }

   @Override
   public void onReceive(Context paramContext, Intent paramIntent)
   {
      String str = paramIntent.getAction();
      // Returns before looking at the action, so errors and text changes are ignored too while no
      // service is bound or it holds another playlist.
      if (!this.owner.isPlayingThisPlaylist())
         return;
      if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(str))
      {
         // The state extra must hold an exact PlaybackState name; valueOf throws on a missing or
         // unknown name.
         PlaybackState localPlaybackState = PlaybackState.valueOf(paramIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE"));
         switch (localPlaybackState)
         {
         // A new track is starting, so the pause button shows and the seek bar and time go back to
         // the start.
         case Preparing:
            if (this.owner.audioService != null)
               this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
            this.owner.updatePlayButtons(true);
            this.owner.stopProgressTimer();
            if (this.owner.seekBar != null)
               this.owner.seekBar.setProgress(0);
            this.owner.setCurrentTime("0:00");
            break;
         // The title is cleared on stop unless it already shows the no-track string, which is left
         // in place.
         case Stopped:
            this.owner.resetSeekBar();
            this.owner.updatePlayButtons(false);
            this.owner.stopProgressTimer();
            if ((this.owner.statusText != null) && (!this.owner.statusText.equals(this.owner.getString(R.string.no_track))))
               this.owner.setTrackTitle("");
            break;
         case Playing:
            this.owner.updateNowPlaying();
            this.owner.updatePlayButtons(true);
            this.owner.stopProgressTimer();
            break;
         // Paused is the only state that starts the repeating timer; Preparing, Stopped and
         // Playing all stop it.
         case Paused:
            this.owner.updatePlayButtons(false);
            this.owner.startProgressTimer();
            break;
         default:
            break;
         }
         // Redraws the list after every state change so the rows show the new state.
         BaseAdapter localBaseAdapter = (BaseAdapter)this.owner.getListAdapter();
         if (localBaseAdapter != null)
            localBaseAdapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(str))
      {
         if (this.owner.seekBar != null)
         {
            // The position defaults to 0, so a broadcast without the extra sets the bar to 0 and
            // shows the time formatted from 0.
            int i = paramIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
            this.owner.seekBar.setProgress(i);
            this.owner.setCurrentTime(TimeFormatter.format(i));
         }
         else
         {
            int i = paramIntent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
            this.owner.setCurrentTime(TimeFormatter.format(i));
         }
      }
      else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str))
      {
         String str2 = paramIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
         // An empty or missing text becomes the no-track string. A real text is replaced by an
         // empty title while the service reports Stopped, unless the title already shows no-track.
         if ((str2 != null) && (str2.length() != 0))
         {
            if ((this.owner.audioService != null) && (this.owner.audioService.getState() == PlaybackState.Stopped) && (this.owner.statusText != null) && (!this.owner.statusText.equals(this.owner.getString(R.string.no_track))))
               str2 = "";
         }
         else
         {
            str2 = this.owner.getString(R.string.no_track);
         }
         this.owner.setTrackTitle(str2);
      }
      else if ((!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(str)) && ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(str)))
      {
         // A null message leaves the current title as it is.
         String str1 = paramIntent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
         if (str1 != null)
            this.owner.setTrackTitle(str1);
      }
   }
}
