/*
 * Binds the second activity to the playback service and aligns the two when it connects. The
 * service is stored, the playback UI refreshed, and the progress updater started if this playlist
 * is paused. The activity's playlist goes to a service that has none, or is swapped for the
 * service's copy when they match. A pending sync then refreshes the list view.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlaybackConnection
    implements ServiceConnection {

    SecondPlaybackConnection(Radio93637 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressUpdater.start();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity. Auto-resume is
            // turned off in both branches.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService service = radio.audioService;
                boolean index = false;
                service.setAutoResume(index);
            } else
            if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                AudioService service = radio.audioService;
                boolean index = false;
                service.setAutoResume(index);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // pendingSync is cleared only after the refresh, so the list is refreshed once per
            // pending request.
            if (radio.pendingSync) {
                radio.refreshList(radio.getListView());
                radio.pendingSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }

    final Radio93637 radio;
}
