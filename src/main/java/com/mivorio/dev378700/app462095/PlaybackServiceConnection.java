/*
 * Handles binding of the audio playback service for Radio93697. On connect it stores the service,
 * refreshes progress, and starts the progress timer when the playlist is playing and the service
 * is paused. It then reconciles the radio's playlist with the service's: an empty service takes
 * the radio's list, while a matching service list replaces the radio's copy and feeds the adapter.
 * A pending restoreSelection may then start track 0.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
    implements ServiceConnection {

    final Radio93697 radio;

    PlaybackServiceConnection(Radio93697 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateProgress();
        if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressTimer.start();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist receives the radio's list; auto resume is turned
            // off in this branch and the next.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            } else
            if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // Track 0 starts when the service is idle, or active on another playlist. The flag is
            // cleared either way, but only when the radio has a playlist and the service is set.
            if (radio.restoreSelection) {
                if (radio.audioService.isIdle() || radio.audioService.isActive() && !radio.playlist.matches(radio.audioService.getPlaylist()))
                    radio.playTrack(0);
                radio.restoreSelection = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }
}
