package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the playback service binding and reconciles the service playlist with the screen's
 * playlist on connect.
 */
final class PlaybackServiceConnection7 implements ServiceConnection {

  PlaybackServiceConnection7(Radio93679 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(final ComponentName componentName,
                                       final IBinder binder) {
    // The binder must be a ServiceBinder, or the cast throws ClassCastException.
    final ServiceBinder serviceBinder = (ServiceBinder)binder;
    radio.audioService = (AudioService)serviceBinder.getService();
    radio.serviceBound = true;

    Radio93679.refreshServiceState();
    radio.updatePlaybackUi();

    // Paused state is restored only when the service is playing this screen's playlist.
    if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
      if (radio.audioService.getState() == PlaybackState.Paused) {
        Radio93679.restorePausedState(radio);
      }
    }

    if ((radio.playlist != null) && (radio.audioService != null)) {
      final Playlist playlist = radio.audioService.getPlaylist();
      // A missing or empty service playlist is filled from the screen. When the two differ, the
      // service playlist wins and the adapter follows it.
      if ((playlist == null) || (playlist.size() == 0)) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.reload();
        radio.audioService.setCurrentIndex(Radio93679.getCurrentTrackIndex());
      }
      else if (radio.playlist.isDifferentFrom(playlist)) {
        radio.playlist = playlist;
        radio.audioService.reload();
        radio.audioService.setCurrentIndex(Radio93679.getCurrentTrackIndex());
        Radio93679.getCurrentTrackIndex();
        final PlaylistAdapter listAdapter =
            (PlaylistAdapter)radio.getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }
      Radio93679.getCurrentTrackIndex();
      // The pending initial load runs only after the playlists have been reconciled.
      if (radio.pendingSync) {
        Radio93679.loadInitialPlaylist(radio);
        Radio93679.syncPendingState(radio);
      }
    }
  }

  public final void onServiceDisconnected(final ComponentName componentName) {
    // Only the flag is cleared, and audioService keeps its last reference.
    radio.serviceBound = false;
  }

  final Radio93679 radio;
}
