/*
 * Connects the activity to the playback service and aligns their playlists. On connect it stores
 * the service, refreshes the now-playing display and starts the timer for a paused session of this
 * playlist. If the service has no tracks it takes the activity's playlist. If the two playlists
 * match, the activity adopts the service's copy, so both share one object. A one-time list refresh
 * follows on first start.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
  implements ServiceConnection
{
  PlaybackServiceConnection2(Radio93707 activity)
  {
    radio = activity;
  }

  final Radio93707 radio;

  @Override
  public final void onServiceConnected(ComponentName service, IBinder binder) {
    radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    radio.serviceBound = true;
    radio.updateNowPlaying();

    // Only a paused session of this activity's own playlist starts the timer here.
    if ((radio.audioService != null) && (radio.isPlayingPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused))
    {
      radio.playbackTimer.start();
    }

    if ((null != radio.playlist) && (null != radio.audioService)) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A missing or empty service playlist gets the activity's playlist, and auto resume is
      // turned off.
      if ((null == servicePlaylist) || (servicePlaylist.size() == 0)) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setAutoResume(false);
      }
      else if (radio.playlist.matches(servicePlaylist)) {
        // The activity and its adapter switch to the service's object, so later changes made by
        // the service show in the list.
        radio.playlist = servicePlaylist;
        radio.audioService.refreshPlaylist();
        radio.audioService.setAutoResume(false);

        PlaylistAdapter listAdapter = ((PlaylistAdapter) radio.getListAdapter());
        if (null != listAdapter) {
          listAdapter.setPlaylist(servicePlaylist);
        }
      }

      // firstStart is cleared only when both a playlist and a service exist, so a connect without
      // a playlist leaves the refresh pending.
      if (radio.firstStart) {
        radio.refreshListAdapter(radio.getListView());
        radio.firstStart = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceBound = false;
  }
}
