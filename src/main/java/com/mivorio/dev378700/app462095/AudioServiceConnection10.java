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

  /**
   * Stores the service, syncs state and refreshes the display once bound.
   */
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceBound = true;
    Radio93717.syncPlaybackState();
    this.radio.refreshNowPlaying();
    // A paused playback of this playlist gets its paused state restored.
    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      Radio93717.restorePausedState(this.radio);
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist playlist = this.radio.audioService.getPlaylist();
      // An empty service playlist counts as none, so ours is handed over.
      if ((playlist != null) && (playlist.size() != 0))
      {
        // The service already holds a playlist; adopt it when it differs from ours.
        if (this.radio.playlist.differsFrom(playlist))
        {
          // Also swaps the adapter's list so the rows match the adopted playlist.
          this.radio.playlist = playlist;
          this.radio.audioService.play();
          this.radio.audioService.setRepeatMode(Radio93717.getSavedPosition());
          Radio93717.getSavedPosition();
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (listAdapter != null)
            listAdapter.updatePlaylist(playlist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.play();
        this.radio.audioService.setRepeatMode(Radio93717.getSavedPosition());
      }
      Radio93717.getSavedPosition();
      // List position and playback settings are restored only on first launch.
      if (this.radio.firstLaunch)
      {
        Radio93717.restoreListPosition(this.radio);
        Radio93717.applyPlaybackSettings(this.radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceBound = false;
  }
}
