package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once the audio service is bound, syncs its playlist with this activity's and resumes a paused
 * session of this playlist.
 */
final class PlaylistServiceConnection implements ServiceConnection {
  @Override
  public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
    radio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
    radio.serviceBound = true;
    com.mivorio.dev378700.app462095.Radio93678.refreshPlaybackStatus();
    radio.updatePlaybackUi();
    // Resumes only if the paused session belongs to this playlist.
    if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
      PlaybackState state = radio.audioService.getState();
      if (state == PlaybackState.Paused) {
        com.mivorio.dev378700.app462095.Radio93678.resumePlayback(radio);
      }
    }
    if (radio.playlist != null && radio.audioService != null) {
      Playlist currentPlaylist = radio.audioService.getPlaylist();
      // An empty or missing service playlist is replaced by this one, starting at getStartIndex.
      if (currentPlaylist == null || currentPlaylist.size() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.preparePlaylist();
        AudioService audioService1 = radio.audioService;
        int startIndex = com.mivorio.dev378700.app462095.Radio93678.getStartIndex();
        audioService1.setCurrentIndex(startIndex);
      } else if (radio.playlist.matches(currentPlaylist)) {
        radio.playlist = currentPlaylist;
        radio.audioService.preparePlaylist();
        AudioService audioService2 = radio.audioService;
        int startIndex = com.mivorio.dev378700.app462095.Radio93678.getStartIndex();
        audioService2.setCurrentIndex(startIndex);
        com.mivorio.dev378700.app462095.Radio93678.getStartIndex();
        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(currentPlaylist);
        }
      }
      com.mivorio.dev378700.app462095.Radio93678.getStartIndex();
      // The reload and state restore run only on the first load.
      if (radio.initialLoad) {
        com.mivorio.dev378700.app462095.Radio93678.reloadPlaylist(radio);
        com.mivorio.dev378700.app462095.Radio93678.restorePlaybackState(radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    radio.serviceBound = false;
  }

  PlaylistServiceConnection(Radio93678 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
