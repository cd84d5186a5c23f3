/*
 * Receives the binding to the audio service for Radio93685, stores the service and the bound flag
 * on it, and reconciles the activity's playlist with the one the service already holds. A
 * matching, non-empty service playlist replaces the activity's own copy. An empty or missing one
 * is replaced by the activity's playlist. In both cases auto-resume is switched off, and a pending
 * startup refresh of the list view runs once.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
  implements ServiceConnection
{
  final Radio93685 radio;

  AudioServiceConnection2(Radio93685 paramRadio93685)
  {
    this.radio = paramRadio93685;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder whose service is an AudioService; any other binder fails
    // this cast.
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    this.radio.refreshPlaybackUi();
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      this.radio.progressUpdater.start();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // A non-empty service playlist that does not match is left alone, and the activity keeps
        // its own playlist without pushing it to the service.
        if (this.radio.playlist.matches(localPlaylist))
        {
          this.radio.playlist = localPlaylist;
          this.radio.audioService.refreshPlaylist();
          this.radio.audioService.setAutoResume(false);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(false);
      }
      if (this.radio.startupPending)
      {
        this.radio.updateListView(this.radio.getListView());
        this.radio.startupPending = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.serviceBound = false;
  }
}
