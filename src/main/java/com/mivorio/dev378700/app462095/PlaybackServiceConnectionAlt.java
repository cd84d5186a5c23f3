/*
 * Connects a Radio93720 activity to the playback service. It records the service and bound flag,
 * refreshes the playback UI, and starts the progress blink for a paused service playing this
 * playlist. It then reconciles playlists, with auto-resume always set to false. The first
 * connection also refreshes the list view and clears firstLoad.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Radio93720 radio;

    PlaybackServiceConnectionAlt(Radio93720 paramRadio93720) {
        radio = paramRadio93720;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;


        radio.refreshPlaybackUi();

        // getService may yield null, so the reference is checked before getState is read.
        if (radio.audioService != null &&
                radio.isServicePlayingPlaylist() &&
                radio.audioService.getState() == PlaybackState.Paused) {
            Radio93720.startProgressBlink(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            // An empty or null service playlist receives the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // firstLoad is cleared right after, so only the first bind refreshes the list here.
            if (radio.firstLoad) {
                Radio93720.refreshList(radio, radio.getListView());
                Radio93720.clearFirstLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only serviceBound drops; audioService keeps its last value.
        radio.serviceBound = false;
    }
}
