/*
 * On connection, stores the bound AudioService, refreshes the playback UI, and starts the seek
 * updater if this playlist is paused. It then reconciles playlists. If the service holds a
 * non-empty playlist that matches, the activity and its adapter switch to the service's instance.
 * If the service holds none or an empty one, it is given the activity's playlist. A non-matching
 * non-empty service playlist is left alone.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation used by Radio93638 to bind to
 * AudioService. It stores the connected service, restores UI state,
 * hands the playlist to the service or adopts the service's playlist,
 * and refreshes the current playlist mode.
 */
final class PlaybackServiceConnection4 implements ServiceConnection {

    final Radio93638 radio;

    PlaybackServiceConnection4(Radio93638 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder)service).getService();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        // Only a paused state of this playlist starts the seek updater here.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.seekUpdater.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            boolean shouldUseActivePlaylist = servicePlaylist != null && servicePlaylist.size() != 0;
            if (shouldUseActivePlaylist) {
                if (radio.playlist.matches(servicePlaylist)) {
                    // Adopting the service's instance leaves the activity, the adapter and the
                    // service sharing one playlist object.
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            }
            // The first-sync flag is cleared only on a connection where a playlist exists, so the
            // list view is refreshed at most once this way.
            if (radio.initialSyncPending) {
                Radio93638.refreshListView(radio, radio.getListView());
                radio.initialSyncPending = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is reset; audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
