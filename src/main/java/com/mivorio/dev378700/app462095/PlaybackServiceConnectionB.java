package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the activity and aligns their playlists.
 */
final class PlaybackServiceConnectionB
  implements ServiceConnection
{
  PlaybackServiceConnectionB(Radio93708 activity)
  {
    radio = activity;
  }

  final Radio93708 radio;

  @Override
  public final void onServiceConnected(ComponentName service, IBinder binder) {
    radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    radio.serviceConnected = true;
    Radio93708.syncPlaybackState();
    radio.updatePlaybackUi();

    // A paused service playing this activity's playlist is resumed on connect.
    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused))
    {
      Radio93708.resumeIfPaused(radio);
    }

    if ((null != radio.playlist) && (null != radio.audioService)) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An empty service takes the activity's playlist; a matching one replaces the activity's
      // copy so both share one object.
      if ((null == servicePlaylist) || (servicePlaylist.size() == 0)) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
        radio.audioService.setServiceMode(Radio93708.getServiceMode());
      }
      else if (radio.playlist.hasSameItems(servicePlaylist)) {
        radio.playlist = servicePlaylist;
        radio.audioService.refresh();
        radio.audioService.setServiceMode(Radio93708.getServiceMode());
        Radio93708.getServiceMode();

        PlaylistAdapter listAdapter = ((PlaylistAdapter) radio.getListAdapter());
        if (null != listAdapter) {
          listAdapter.setPlaylist(servicePlaylist);
        }
      }

      Radio93708.getServiceMode();
      // Saved list state and start state are applied only when the flag is set, after the playlist
      // is settled.
      if (radio.needsListRefresh) {
        Radio93708.restoreListState(radio);
        Radio93708.applyStartState(radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceConnected = false;
  }
}
