/*
 * Wires Radio93649 to the bound audio service. On connect it stores the service, updates the
 * now-playing display and starts progressTask when the playlist is paused. It then reconciles
 * playlists and always turns auto-resume off. On disconnect it only clears serviceBound and keeps
 * the service reference.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondRadioPlaybackConnection implements ServiceConnection
{
  final Radio93649 radio;

  SecondRadioPlaybackConnection(Radio93649 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder){
    radio.audioService = (AudioService)((ServiceBinder)binder).getService();
    radio.serviceBound = true;
    Radio93649 connectedRadio = radio;
    radio.updateNowPlaying();
    if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused){
      radio.progressTask.start();
    }
    if (radio.playlist != null && radio.audioService != null){
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An empty or missing service playlist is replaced by the radio's playlist.
      if (servicePlaylist == null || servicePlaylist.size() == 0){
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        AudioService service = radio.audioService;
        Radio93649 serviceOwner = radio;
        service.setAutoResume(false);
      } else {
        // A matching service playlist replaces the radio's own, and the adapter is pointed at it,
        // so the radio and the service share one instance. A non-matching, non-empty one is
        // ignored.
        if (radio.playlist.matches(servicePlaylist)){
    radio.playlist = servicePlaylist;
    radio.audioService.refreshPlaylist();
    AudioService service = radio.audioService;
    Radio93649 serviceOwner = radio;
    service.setAutoResume(false);
    Radio93649 notifiedRadio = radio;
    PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
    if (listAdapter != null){
      listAdapter.setPlaylist(servicePlaylist);
    }
        }
      }
      Radio93649 updatedRadio = radio;
      // The adapter update runs once, on the first connect with a playlist, because initialLoad is
      // cleared right after.
      if (radio.initialLoad){
      radio.updateListAdapter(radio.getListView());
      radio.initialLoad = false;
    }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name){
    radio.serviceBound = false;
  }
}
