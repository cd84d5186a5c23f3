/*
 * Applies the playlist manager service's broadcasts to the owning activity. A loaded or expanded
 * playlist is taken from the manager's static holder, given repeat mode OFF and the activity's
 * play order, synced with the audio service, shown in the list and, when the service had no
 * playlist or the same one, handed to the service. A failed load starts an expansion, which
 * reports back here with its own broadcast. The expand result and an ERROR_EXPANDING error hide
 * the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives messages from the playlist manager about whether the playlist was
 * loaded or not.
 */
public class Radio93699$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Owning activity whose playlist field is replaced when a load or expansion finishes.
     */
    final Radio93699 radio;

    public Radio93699$PlaylistManagerReceiver(Radio93699 owner) {
        super();
        this.radio = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's playlist
            // with the one shown until now: the new playlist goes to the service only if the
            // service has none or was already playing this screen's playlist.
            boolean requestPlay = radio.audioService != null
                            && (radio.audioService.getPlaylist() == null || radio.audioService
                                            .getPlaylist().matches(
                                                            radio.playlist));

            // Repeat is reset to OFF for a freshly loaded playlist while the play order is kept;
            // getPlaylistMode reads the old playlist, so this too must run before the field is
            // replaced.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // A null holder leaves the activity's current playlist and list untouched.
            Playlist playlist = Radio93699_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Syncing before updateList lets the list draw with the service's current track
                // and playback state already applied to the new playlist.
                radio.syncWithService(radio.playlist);

                radio.updateList(radio.getListView());

                // Only the load path writes the playlist back to file; an expansion asks the
                // manager to save it itself.
                radio.savePlaylistFile();

                if (requestPlay) {
                    // Hand the playlist to the audio service
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.refreshPlaybackUi();
                // A paused service restarts the blinking elapsed time, as a Paused state broadcast
                // would.
                if (radio.audioService != null && radio.isCurrentPlaylistActive()) {
                    PlaybackState state = radio.audioService.getState();
                    if (state == PlaybackState.Paused) {
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                    }
                }
            }

        } else if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With no usable file, the playlist is rebuilt from resources; the manager answers
            // with PLAYLIST_EXPANDED or ERROR.
            radio.expandPlaylist();

        } else if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean requestPlay = radio.audioService != null
                            && (radio.audioService.getPlaylist() == null || radio.audioService
                                            .getPlaylist().matches(
                                                            radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist playlist = Radio93699_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncWithService(radio.playlist);

                radio.updateList(radio.getListView());

                if (requestPlay) {
                    // Hand the playlist to the audio service
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }

            // Hidden even when the holder is empty, so the spinner started by expandPlaylist does
            // not keep running.
            radio.hideRefreshProgress();

        } else if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do here at the moment

        } else if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusText = intent
                            .getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");

            if (statusText != null) {
                // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING acts,
                // by hiding the spinner.
                PlaylistStatus playlistStatus = PlaylistStatus
                                .valueOf(statusText);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
