/*
 * Links a Radio93679 to the playback service. On connect it stores the service, sets
 * m_serviceBound and updates the now-playing UI. It starts the progress timer when this playlist
 * is paused. It then installs the activity's playlist in an empty service, or takes the service's
 * matching copy. In both cases auto resume follows Radio93679.isCachingEnabled. A pending sync
 * refreshes the list view once and is then cleared.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {

  PlaybackServiceConnection7(Radio93679 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(final ComponentName componentName,
                                       final IBinder binder) {
    final ServiceBinder serviceBinder = (ServiceBinder)binder;
    radio.m_audioService = (AudioService)serviceBinder.getService();
    radio.m_serviceBound = true;

    Radio93679.isProgressShown();
    radio.updateNowPlayingUi();

    if ((radio.m_audioService != null) && radio.isPlayingThisPlaylist()) {
      if (radio.m_audioService.getState() == PlaybackState.Paused) {
        Radio93679.startProgressTimer(radio);
      }
    }

    if ((radio.m_playlist != null) && (radio.m_audioService != null)) {
      final Playlist playlist = radio.m_audioService.getPlaylist();
      // A null or empty service playlist means nothing is loaded, so this activity's playlist is
      // handed over.
      if ((playlist == null) || (playlist.size() == 0)) {
        radio.m_audioService.setPlaylist(radio.m_playlist);
        radio.m_audioService.refreshPlaylist();
        radio.m_audioService.setAutoResume(Radio93679.isCachingEnabled());
      }
      else if (radio.m_playlist.matches(playlist)) {
        // The service's copy replaces the local one, so that the adapter shows the same object the
        // service plays.
        radio.m_playlist = playlist;
        radio.m_audioService.refreshPlaylist();
        radio.m_audioService.setAutoResume(Radio93679.isCachingEnabled());
        Radio93679.isCachingEnabled();
        final PlaylistAdapter listAdapter =
            (PlaylistAdapter)radio.getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }
      Radio93679.isCachingEnabled();
      // The pending sync is cleared right after the refresh, so later reconnects do not refresh
      // the list again.
      if (radio.m_pendingSync) {
        Radio93679.refreshListView(radio, radio.getListView());
        Radio93679.clearPendingSync(radio);
      }
    }
  }

  public final void onServiceDisconnected(final ComponentName componentName) {
    radio.m_serviceBound = false;
  }

  final Radio93679 radio;
}
