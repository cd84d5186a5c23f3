/*
 * Links a Radio93680 to the playback service and brings the screen in line with it. On connect it
 * stores the service, sets serviceConnected and refreshes the playback UI. If this playlist is
 * playing but paused, it also starts the position updater. It then installs the activity's
 * playlist in an empty service, or takes the service's copy when the two match. The first connect
 * with a playlist also refreshes the list once through initialLoad.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22 implements ServiceConnection {

  PlaybackServiceConnection22(Radio93680 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(final ComponentName componentName,
                                       final IBinder binder) {
    final ServiceBinder serviceBinder = (ServiceBinder)binder;
    radio.audioService = (AudioService)serviceBinder.getService();
    radio.serviceConnected = true;

    radio.updatePlaybackUi();

    if ((radio.audioService != null) && radio.isPlayingPlaylist()) {
      if (radio.audioService.getState() == PlaybackState.Paused) {
        radio.positionUpdater.start();
      }
    }

    if ((radio.playlist != null) && (radio.audioService != null)) {
      final Playlist playlist = radio.audioService.getPlaylist();
      // A null or empty service playlist means nothing is loaded, so this one is installed with
      // auto resume off.
      if ((playlist == null) || (playlist.size() == 0)) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setAutoResume(false);
      }
      else if (radio.playlist.matches(playlist)) {
        // The service's copy replaces the local one, so that the adapter and the service share one
        // playlist.
        radio.playlist = playlist;
        radio.audioService.refreshPlaylist();
        radio.audioService.setAutoResume(false);
        final PlaylistAdapter listAdapter =
            (PlaylistAdapter)radio.getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }
      if (radio.initialLoad) {
        radio.refreshListAdapter(radio.getListView());
        radio.initialLoad = false;
      }
    }
  }

  public final void onServiceDisconnected(final ComponentName componentName) {
    radio.serviceConnected = false;
  }

  final Radio93680 radio;
}
