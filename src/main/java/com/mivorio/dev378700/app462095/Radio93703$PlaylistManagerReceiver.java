/*
 * Reacts to the playlist manager's results for this activity. When a load or an expansion
 * finishes, it takes the manager's current playlist, applies repeat OFF and the activity's
 * playlist mode, hands it to the audio service and rebuilds the list; after a load it also saves
 * the playlist and refreshes the now-playing views. A failed load starts an expansion, and an
 * expansion error clears the refresh spinner. Whether the service already held the old playlist is
 * worked out before the activity's playlist field is replaced, so that order must be kept.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93703$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93703 radio;

    public Radio93703$PlaylistManagerReceiver(Radio93703 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set true when the service has no playlist or holds one matching the activity's previous
        // playlist; it stays false while the service is unbound, which keeps the later service
        // calls off a null reference.
        boolean playlistAlreadyLoaded = false;
        String action = intent.getAction();
        if("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if(this.radio.audioService != null) {
                if(this.radio.audioService.getPlaylist() == null) {
                    playlistAlreadyLoaded = true;
                } else if(this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
                    playlistAlreadyLoaded = true;
                }
            }
            RepeatMode repeatMode = Radio93703.getDefaultRepeatMode();
            // Read before the playlist field is replaced, so the mode comes from the previous
            // playlist, else from the service, else SEQUENTIAL.
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            Playlist playlist = Radio93703_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                Radio93703.syncServicePlaylist(this.radio, this.radio.playlist);
                Radio93703.updateListAdapter(this.radio, this.radio.getListView());
                // Only the load path saves here; the expand request already asks the manager to
                // save after expanding.
                this.radio.savePlaylist();
                if(playlistAlreadyLoaded) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                Radio93703.isAlbumArtEnabled();
                Radio93703.isTimeDisplayEnabled();
                this.radio.refreshNowPlaying();
                // A paused service on this playlist needs its time display blinking again, as the
                // Paused broadcast would have done.
                if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
                    Radio93703.startTimeBlinking(this.radio);
                }
                Radio93703.isAudioCacheEnabled();
            }
        } else if("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing stored could be loaded, so rebuild the playlist from the bundled resource
            // arrays.
            this.radio.expandPlaylist();
        } else if("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.radio.audioService != null) {
                if(this.radio.audioService.getPlaylist() == null) {
                    playlistAlreadyLoaded = true;
                } else if(this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
                    playlistAlreadyLoaded = true;
                }
            }
            RepeatMode repeatMode = Radio93703.getDefaultRepeatMode();
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            Playlist playlist = Radio93703_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                Radio93703.syncServicePlaylist(this.radio, this.radio.playlist);
                Radio93703.updateListAdapter(this.radio, this.radio.getListView());
                if(playlistAlreadyLoaded) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                Radio93703.isAudioCacheEnabled();
            }

            // Runs whether or not a playlist came back, so the spinner started by expandPlaylist
            // is cleared either way.
            this.radio.hideRefreshProgress();
        } else if(!"com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED needs no handling. For ERROR, STATUS must name a PlaylistStatus
            // constant, since valueOf throws otherwise; only ERROR_EXPANDING clears the spinner.
            String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if(statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status) {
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
