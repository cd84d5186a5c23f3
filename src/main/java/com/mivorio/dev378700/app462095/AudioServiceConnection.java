package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Radio93664 radio;

    AudioServiceConnection(Radio93664 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is the app's own ServiceBinder; any other binder fails this cast.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;


        // Update UI based on current playback state
        radio.updatePlaybackUi();

        // Service is paused on this playlist
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlaybackState playState = radio.audioService.getState();
            if (playState == PlaybackState.Paused) {
                radio.timeUpdater.start();
            }
        }

        // Check if we should sync with running playlist
        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            // An empty or missing service playlist gets this view's playlist, and playback starts.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                // Service has no playlist - we must provide one
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            } else if (radio.playlist.matches(svcPlaylist)) {
                // Service is running a different playlist - take it over
                radio.playlist = svcPlaylist;

                radio.audioService.refreshPlaylist();

                radio.audioService.setAutoResume(false);

                // Update UI with new playlist
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                // The adapter may not exist yet; the new playlist then reaches the list only
                // through the playlist field.
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }


            // Now that service is connected, do any pending initial scroll
            if (radio.pendingInitialScroll) {
                if (radio.audioService.isIdle() || (radio.audioService.isActive() && !radio.playlist.matches(radio.audioService.getPlaylist()))) {
                    radio.playTrack(0);
                }
                radio.pendingInitialScroll = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the service reference is kept after a disconnect.
        radio.serviceBound = false;
    }
}
