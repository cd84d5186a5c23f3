/*
 * Connects Radio93666 to the audio playback service and reconciles playlists. On connection it
 * stores the service, sets serviceConnected, updates the now-playing display, and starts the
 * progress timer if this playlist is paused. It then either gives an empty service its playlist or
 * adopts the service's matching one and rebinds the adapter; auto-resume is switched off either
 * way.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection19
  implements ServiceConnection
{
  final Radio93666 radio;
  
  AudioServiceConnection19(Radio93666 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceConnected = true;
    this.radio.updateNowPlaying();
    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && 
      (this.radio.audioService.getState() == PlaybackState.Paused)) {
      this.radio.progressTimer.start();
    }
    if ((this.radio.playlist != null) && 
      (this.radio.audioService != null))
    {
      Playlist serviceList = this.radio.audioService.getPlaylist();
      if ((serviceList == null) || (serviceList.size() == 0))
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(false);
      }
      else if (this.radio.playlist.matches(serviceList))
      {
        this.radio.playlist = serviceList;
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(false);
        
        PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(serviceList);
        }
      }
      // A pending list refresh is carried out now, and the flag is cleared so a later connection
      // does not repeat it.
      if (this.radio.needsListRefresh)
      {
        this.radio.updateListAdapter(this.radio.getListView());
        this.radio.needsListRefresh = false;
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; audioService still holds its last reference.
    this.radio.serviceConnected = false;
  }
}
