/*
 * Connects Radio93668 to the audio playback service and reconciles the two playlists. On
 * connection it stores the service, marks it bound and refreshes the playback UI. If the service
 * has no playlist, the activity's list is pushed to it; if the service's list matches, the
 * activity adopts the service's instance and points its adapter at it. Disconnection only clears
 * the bound flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection
  implements ServiceConnection
{
  final Radio93668 radio;
  
  AltAudioServiceConnection(Radio93668 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceBound = true;
    Radio93668.access$3700();
    this.radio.refreshPlaybackUi();
    // This branch runs only when the service is paused on the playlist this activity shows.
    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && 
      (this.radio.audioService.getState() == PlaybackState.Paused)) {
      Radio93668.access$6300(this.radio);
    }
    if ((this.radio.playlist != null) && 
      (this.radio.audioService != null))
    {
      Playlist serviceList = this.radio.audioService.getPlaylist();
      // A null or empty service playlist means nothing is loaded there, so the activity's own list
      // is handed over and refreshed.
      if ((serviceList == null) || (serviceList.size() == 0))
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(Radio93668.access$4400());
      }
      else if (this.radio.playlist.matches(serviceList))
      {
        // After this assignment, the activity and the service hold the same list object, so
        // changes made through either are seen by both.
        this.radio.playlist = serviceList;
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(Radio93668.access$4400());
        Radio93668.access$4400();
        
        PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(serviceList);
        }
      }
      Radio93668.access$4400();
      // The list-view steps below run only while firstResume is set.
      if (this.radio.firstResume)
      {
        Radio93668.access$2900(this.radio, this.radio.getListView());
        Radio93668.access$7000(this.radio);
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceBound = false;
  }
}
