package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Playback binding for Radio93637; aligns the activity and service playlists on connect.
 */
final class SecondPlaybackConnection
    implements ServiceConnection {

    SecondPlaybackConnection(Radio93637 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio93637.syncPlayerState();
        radio.refreshPlaybackUi();
        // Paused playback of this same playlist is resumed after binding.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio93637.resumeIfPaused(radio);
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service takes the activity's playlist; a matching one is adopted so both
            // share one instance.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                AudioService service = radio.audioService;
                int index = Radio93637.getCurrentTrackIndex();
                service.setCurrentTrackIndex(index);
            } else
            if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                AudioService service = radio.audioService;
                int index = Radio93637.getCurrentTrackIndex();
                service.setCurrentTrackIndex(index);
                Radio93637.getCurrentTrackIndex();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio93637.getCurrentTrackIndex();
            // Modes are restored only while pendingSync is set.
            if (radio.pendingSync) {
                Radio93637.restorePlaylistMode(radio);
                Radio93637.restoreRepeatMode(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }

    final Radio93637 radio;
}
