/*
 * Reacts to the playlist manager service's replies for the Radio93649 activity: a loaded or
 * expanded playlist is taken from Radio93649_PlaylistManager's static current playlist, installed
 * as the activity's playlist, pushed into the audio service and shown in the list. A failed load
 * triggers expandPlaylist, whose reply comes back here as PLAYLIST_EXPANDED or ERROR, and both of
 * those end the refresh progress indicator. The receiver works only through the activity's fields
 * and helpers; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93649$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93649 radio;

    public Radio93649$PlaylistManagerReceiver(Radio93649 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's playlist
            // with the old one: true when a service exists and either has no playlist or matches
            // the previous playlist.
            boolean currentTrackFound = (radio.audioService != null)
                    && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            // Repeat is reset to OFF on every load, while the shuffle mode is read before the
            // swap, so getPlaylistMode returns the previous playlist's mode and the user's choice
            // carries over.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = radio.getPlaylistMode();

            Playlist newPlaylist = Radio93649_PlaylistManager.getCurrentPlaylist();
            // A null static playlist means nothing was produced, and the activity keeps its
            // current playlist.
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);

                // The service is synced before the list is rebuilt, so the new playlist already
                // carries the current index and playback state when the adapter shows it.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());

                // Save the current playlist
                radio.savePlaylist();

                if (currentTrackFound) {
                    // Make sure the new playlist has information about the current track.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                // Once installed, the now-playing display is refreshed, and a paused service
                // restarts progressTask the way a Paused state broadcast would.
                radio.updateNowPlaying();
                if (radio.audioService != null) {
                    // Resume the paused indicator
                    if (radio.isPlayingPlaylist()) {
                        if (radio.audioService.getState() == PlaybackState.Paused) {
                            if (radio.progressTask != null) {
                                radio.progressTask.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to building the playlist from resources through the
            // manager; the result arrives as PLAYLIST_EXPANDED or an ERROR broadcast.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same installation as after a load, except nothing is saved here, since
            // expandPlaylist already asks the manager to save after expanding.
            boolean currentTrackFound = (radio.audioService != null)
                    && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = radio.getPlaylistMode();

            Playlist newPlaylist = Radio93649_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);

                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());

                if (currentTrackFound) {
                    // Make sure the new playlist has information about the current track.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Progress is hidden even when no playlist was produced, ending the indicator that
            // expandPlaylist started.
            radio.hideProgress();
        } else if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws if STATUS is not a PlaylistStatus name; only ERROR_EXPANDING has
                // an effect, ending the progress indicator.
                PlaylistStatus result = PlaylistStatus.valueOf(status);
                switch (result) {
                    case ERROR_EXPANDING:
                        radio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
