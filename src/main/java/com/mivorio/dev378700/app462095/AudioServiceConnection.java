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

        Radio93664.refreshServiceState();

        // Update UI based on current playback state
        radio.refreshPlaybackUi();

        // Service is paused on this playlist
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlaybackState playState = radio.audioService.getPlayState();
            if (playState == PlaybackState.Paused) {
                Radio93664.restorePlayingState(radio);
            }
        }

        // Check if we should sync with running playlist
        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            // An empty or missing service playlist gets this view's playlist, and playback starts.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                // Service has no playlist - we must provide one
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.startPlayback();
                radio.audioService.setMode(Radio93664.getRequestedMode());
            } else if (radio.playlist.differsFrom(svcPlaylist)) {
                // Service is running a different playlist - take it over
                radio.playlist = svcPlaylist;

                radio.audioService.startPlayback();

                radio.audioService.setMode(Radio93664.getRequestedMode());
                Radio93664.getRequestedMode();

                // Update UI with new playlist
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                // The adapter may not exist yet; the new playlist then reaches the list only
                // through the playlist field.
                if (adapter != null) {
                    adapter.updatePlaylist(svcPlaylist);
                }
            }

            Radio93664.getRequestedMode();

            // Now that service is connected, do any pending initial scroll
            if (radio.pendingInitialScroll) {
                Radio93664.scrollToSavedPosition(radio);
                Radio93664.finishInitialLoad(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the service reference is kept after a disconnect.
        radio.serviceBound = false;
    }
}
