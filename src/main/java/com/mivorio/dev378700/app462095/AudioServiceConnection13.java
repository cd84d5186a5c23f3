/*
 * Connects Radio93635 to the bound AudioService. On connect it stores the service and refreshes
 * the now-playing display. It restarts the ticker when a playlist is playing and the service is
 * paused. It then reconciles the screen's playlist with the service's playlist. Other classes read
 * audioService and serviceBound from the shared Radio93635 instance.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection13 implements ServiceConnection {

    final Radio93635 radio;

    AudioServiceConnection13(Radio93635 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        if (radio.audioService != null) {
            if (radio.isPlayingPlaylist()) {
                if (radio.audioService.getState() == PlaybackState.Paused) {
                    radio.ticker.start();
                }
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            boolean isServicePlaylistValid = false;
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                isServicePlaylistValid = true;
                // When the service playlist matches, the service's playlist wins, so the screen
                // and the service share one Playlist object and the adapter is pointed at it.
                if (radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);

                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(radio.playlist);
                }
            }
            // Only a null or empty service playlist is replaced by the local one; a non-empty
            // playlist that does not match is left as it is.
            if (!isServicePlaylistValid) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            }

            // Runs a deferred auto-play once and then clears the flag, so a later reconnect does
            // not repeat it.
            if (radio.pendingAutoPlay) {
                radio.refreshList(radio.getListView());
                radio.pendingAutoPlay = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
