/*
 * Connects the screen to the audio service. On connect it stores the service, marks it bound,
 * refreshes the now-playing display and reconciles playlists; on disconnect it only clears the
 * bound flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection18 implements ServiceConnection {
    AudioServiceConnection18(Radio93655 helper) {
        radio = helper;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Playlist playlist;
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // The progress timer starts only when isPlayingHere is true and the service reports
        // Paused.
        if (radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTimer.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist that matches the local one replaces the local copy and
            // is pushed to the list adapter. A missing or empty service playlist is replaced by
            // the local one, and a non-matching one is left untouched. Both updating branches
            // switch auto-resume off.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            }
            // initialSync limits the list refresh to the first connect that finds a playlist.
            if (radio.initialSync) {
                radio.refreshList(radio.getListView());
                radio.initialSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }

    private final Radio93655 radio;
}
