/*
 * Binds the activity to the playback service and synchronises the two on connect. The service is
 * stored, the playback UI refreshed, and the progress ticker started if this playlist is paused.
 * The activity's playlist is then given to a service that has none, or replaced by the service's
 * copy when they match. A first load then plays track 0.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection2
    implements ServiceConnection {

    PlaybackConnection2(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startProgressTicker();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's. Auto-resume is switched
            // off in both branches.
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
            // firstLoad is cleared after playTrack(0), so a later reconnect does not restart from
            // the first track.
            if (radio.firstLoad) {
                radio.playTrack(0);
                radio.firstLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceConnected = false;
    }

    final Radio93636 radio;
}
