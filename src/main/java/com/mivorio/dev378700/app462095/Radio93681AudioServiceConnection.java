package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound audio service and shares the playlist with it; a fresh start plays track 0. */
final class Radio93681AudioServiceConnection implements ServiceConnection {
    private final Radio93681 radio;

    Radio93681AudioServiceConnection(Radio93681 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTimer.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            // An empty service gets this list; a service holding the same list lends its instance.
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            } else if (radio.playlist.matches(serviceList)) {
                radio.playlist = serviceList;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            if (radio.firstLoad) {
                radio.playTrack(0);
                radio.firstLoad = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
