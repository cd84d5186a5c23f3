/*
 * On binding to AudioService, stores the service in the Radio93659 activity, refreshes the
 * now-playing display and reconciles the playlists. A non-empty service playlist that matches
 * replaces the activity's playlist, while a null or empty one is replaced by the activity's
 * playlist. The list view is rebuilt only on the first connection that finds a playlist.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection
  implements ServiceConnection
{
  final Radio93659 radio;

  PlaylistServiceConnection(Radio93659 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceBound = true;
    this.radio.updateNowPlaying();
    // The progress timer starts only when the service is paused on this activity's playlist.
    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      this.radio.progressTimer.start();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist when it is equivalent to ours
        if (this.radio.playlist.matches(servicePlaylist))
        {
          // Taking the service's instance means the activity, its adapter and the service all
          // share one playlist object.
          this.radio.playlist = servicePlaylist;
          this.radio.audioService.refreshPlaylist();
          this.radio.audioService.setAutoResume(false);
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(false);
      }
      // firstLoad is cleared after the first update, so later reconnections skip updateList.
      if (this.radio.firstLoad)
      {
        this.radio.updateList(this.radio.getListView());
        this.radio.firstLoad = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceBound = false;
  }
}
