/*
 * Once Radio93678 binds to the AudioService, stores it, refreshes the playback UI and reconciles
 * the screen's playlist with the service's. A service with no playlist takes the screen's list. A
 * matching service playlist is adopted by the screen and its adapter. A different, nonempty one is
 * left alone. The first connection with a playlist also builds the list adapter.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection93678 implements ServiceConnection {
  @Override
  public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
    radio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
    radio.serviceBound = true;
    radio.updatePlaybackUi();
    // timeUpdater is started only when the service is paused on this screen's playlist.
    if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
      PlaybackState state = radio.audioService.getState();
      if (state == PlaybackState.Paused) {
        radio.timeUpdater.start();
      }
    }
    if (radio.playlist != null && radio.audioService != null) {
      Playlist currentPlaylist = radio.audioService.getPlaylist();
      // A null or empty service playlist is replaced by the screen's playlist and refreshed, and
      // false is passed to setAutoResume.
      if (currentPlaylist == null || currentPlaylist.size() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        AudioService audioService1 = radio.audioService;
        boolean startIndex = false;
        audioService1.setAutoResume(startIndex);
      } else if (radio.playlist.matches(currentPlaylist)) {
        radio.playlist = currentPlaylist;
        radio.audioService.refreshPlaylist();
        AudioService audioService2 = radio.audioService;
        boolean startIndex = false;
        audioService2.setAutoResume(startIndex);
        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(currentPlaylist);
        }
      }
      // initialLoad makes updateListAdapter run once, on the first connection where the screen has
      // a playlist, whichever branch above was taken.
      if (radio.initialLoad) {
        radio.updateListAdapter(radio.getListView());
        radio.initialLoad = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    radio.serviceBound = false;
  }

  PlaylistServiceConnection93678(Radio93678 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
