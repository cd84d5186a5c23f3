/*
 * Binds the Radio93694 screen to the audio service and reconciles playlists on each connect. It
 * stores the service, marks it bound and refreshes now-playing. It then either adopts a matching
 * non-empty service playlist or hands the screen's playlist to an empty service. The first connect
 * while initialLoad is set also refreshes the list, and disconnect only clears serviceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection {
    final Radio93694 radio;

    AudioServiceConnectionAlt2(Radio93694 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            // progressTimer is started only when the service is paused on this screen's own
            // playlist; a null service skips the check.
            radio.progressTimer.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // On a match the screen's playlist is replaced by the service's instance and
                // passed to the adapter; a mismatch changes neither list.
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // An empty or missing service playlist is filled from ours, with auto-resume off.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            }
            // The list refresh, which may play track 0, runs only on the first load, not on every rebind.
            if (radio.initialLoad) {
                radio.refreshList(radio.getListView());
                radio.initialLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
