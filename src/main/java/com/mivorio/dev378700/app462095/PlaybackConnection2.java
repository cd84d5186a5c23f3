package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and aligns the two playlists once connected.
 */
final class PlaybackConnection2
    implements ServiceConnection {

    PlaybackConnection2(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio93636.syncPlayerState();
        radio.refreshPlaybackUi();
        // Playback paused on this same playlist is resumed once the service is bound.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio93636.resumeIfPaused(radio);
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service adopts the activity's playlist; a matching one replaces the
            // activity's copy so both share one instance.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                AudioService service = radio.audioService;
                int index = Radio93636.getCurrentTrackIndex();
                service.setCurrentTrackIndex(index);
            } else
            if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                AudioService service = radio.audioService;
                int index = Radio93636.getCurrentTrackIndex();
                service.setCurrentTrackIndex(index);
                Radio93636.getCurrentTrackIndex();
                // The adapter is pointed at the shared instance so rows follow the service's list.
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio93636.getCurrentTrackIndex();
            // Playlist and repeat modes are restored only while firstLoad is set.
            if (radio.firstLoad) {
                Radio93636.restorePlaylistMode(radio);
                Radio93636.restoreRepeatMode(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceConnected = false;
    }

    final Radio93636 radio;
}
