/*
 * Handles the binding to the audio service. On connect it stores the service, marks it bound and
 * refreshes the now-playing view. It then reconciles playlists: it either adopts the service's
 * non-empty playlist or hands the activity's own playlist to the service.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10
  implements ServiceConnection
{
  final Radio93717 radio;

  AudioServiceConnection10(Radio93717 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder that wraps an AudioService; any other binder throws
    // ClassCastException here.
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceBound = true;
    this.radio.refreshNowPlaying();
    // Restarts progress updates when the service is paused on this activity's playlist.
    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      this.radio.progressUpdater.start();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist playlist = this.radio.audioService.getPlaylist();
      // A null or empty service playlist goes to the else branch, which pushes the activity's
      // playlist into the service.
      if ((playlist != null) && (playlist.size() != 0))
      {
        // The service already holds a playlist; adopt it when it differs from ours.
        if (this.radio.playlist.matches(playlist))
        {
          // When matches returns true, the activity replaces its own playlist object with the
          // service's, and the list adapter is switched to it as well.
          this.radio.playlist = playlist;
          this.radio.audioService.refreshPlaylist();
          this.radio.audioService.setAutoResume(false);
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(playlist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(false);
      }
      // Runs only on the first connection after launch; clearing the flag stops later reconnects
      // from rebuilding the adapter.
      if (this.radio.isFirstLaunch)
      {
        this.radio.updateListAdapter(this.radio.getListView());
        this.radio.isFirstLaunch = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceBound = false;
  }
}
