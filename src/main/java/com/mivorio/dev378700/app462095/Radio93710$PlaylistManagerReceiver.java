/*
 * Handles the broadcasts from Radio93710_PlaylistManager. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * take the manager's static current playlist as the activity's playlist, give it the activity's
 * repeat and playlist modes, pass it to access$3500 to match it with the service and rebind the
 * list adapter. PLAYLIST_LOADED also saves the playlist and refreshes the player UI.
 * PLAYLIST_NOT_LOADED starts an expansion, and ERROR with status ERROR_EXPANDING hides the refresh
 * spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93710$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93710 radio;
    public Radio93710$PlaylistManagerReceiver(Radio93710 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the bound service has no playlist or its playlist matches the
        // activity's old playlist. In those cases the new playlist is also pushed into the
        // service. A service playing another playlist keeps that playlist.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // A null service always clears updateService, so the later calls on audioService under
            // updateService cannot reach a null service.
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null
                    && !this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
                updateService = false;
            }
            // access$4700 always yields RepeatMode.OFF, so a loaded playlist starts without repeat
            // whatever mode it was saved with.
            RepeatMode repeatMode = Radio93710.access$4700();
            // The playlist mode is read before this.radio.playlist is replaced. Read after the
            // swap, getPlaylistMode would return the new playlist's own mode, not the one the user
            // had.
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            Playlist newPlaylist = Radio93710_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity, the adapter and the service untouched.
            if (newPlaylist != null) {
                this.radio.playlist = newPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                Radio93710.access$3500(this.radio, this.radio.playlist);
                Radio93710.access$2900(this.radio, this.radio.getListView());
                // Saving right after a load starts the manager's SAVE action, which hands it this
                // same playlist through setCurrentPlaylist.
                this.radio.savePlaylist();
                if (updateService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                Radio93710.access$3000();
                Radio93710.access$3700();
                this.radio.refreshPlayerUi();
                // If the service is paused on this playlist, the position timer is started again,
                // as the Paused broadcast would do.
                if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist()
                        && this.radio.audioService.getState() == PlaybackState.Paused) {
                    Radio93710.access$6300(this.radio);
                }
                Radio93710.access$4400();
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The same rule as for PLAYLIST_LOADED decides whether the service gets the expanded
            // playlist.
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null
                    && !this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = Radio93710.access$4700();
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            Playlist newPlaylist = Radio93710_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.radio.playlist = newPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                Radio93710.access$3500(this.radio, this.radio.playlist);
                Radio93710.access$2900(this.radio, this.radio.getListView());
                if (updateService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                Radio93710.access$4400();
            }
            // The spinner is hidden even when the manager has no current playlist, so a failed
            // expansion does not leave it spinning.
            this.radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status is an enum name. An unknown name makes valueOf throw, and only
            // ERROR_EXPANDING leads to any action.
            String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                switch (PlaylistStatus.valueOf(statusText)) {
                    case ERROR_EXPANDING:
                        this.radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
