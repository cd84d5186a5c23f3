/*
 * Wires Radio93648 to the bound audio service. On connect it stores the service, refreshes the
 * playback UI and starts the ticker when an active playlist is paused. It then reconciles the
 * radio's playlist with the service's. On disconnect it only clears the connected flag and keeps
 * the service reference.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackConnection implements ServiceConnection
{
  final Radio93648 radio;

  RadioPlaybackConnection(Radio93648 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.audioService = (AudioService)((ServiceBinder)binder).getService();
    radio.serviceConnected = true;
    Radio93648 connectedRadio = radio;
    Radio93648.showsTimeText();
    radio.refreshPlaybackUi();
    if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused){
      Radio93648.startTicker(radio);
    }
    if (radio.playlist != null && radio.audioService != null){
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An empty or missing service playlist is replaced by the radio's own playlist, and the
      // service is refreshed to pick it up.
      if (servicePlaylist == null || servicePlaylist.size() == 0){
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        AudioService service = radio.audioService;
        Radio93648 serviceOwner = radio;
        service.setAutoResume(Radio93648.showsCacheStatus());
      } else {
              // When both describe the same playlist, the radio adopts the service's instance and
              // points the list adapter at it, so both share one object. A different, non-empty
              // service playlist is left alone.
              if (radio.playlist.matches(servicePlaylist)){
        radio.playlist = servicePlaylist;
        radio.audioService.refreshPlaylist();
        AudioService service = radio.audioService;
        Radio93648 serviceOwner = radio;
        service.setAutoResume(Radio93648.showsCacheStatus());
        Radio93648 notifiedRadio = radio;
        Radio93648.showsCacheStatus();
        PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
        if (listAdapter != null){
          listAdapter.setPlaylist(servicePlaylist);
        }
        }
      }
      Radio93648 updatedRadio = radio;
      Radio93648.showsCacheStatus();
          // The list refresh and clearPlaylistSync run only when needsPlaylistSync is set and the
          // radio has a playlist, after the service has received or shared it.
          if (radio.needsPlaylistSync){
      Radio93648.refreshList(radio, radio.getListView());
      Radio93648.clearPlaylistSync(radio);
    }
      }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceConnected = false;
  }
}
