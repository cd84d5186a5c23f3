/*
 * Applies the playlist manager's broadcasts to the activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take the manager's current playlist, force repeat off, keep the activity's playlist mode,
 * hand the list to the service through syncServicePlaylist and rebind the list view. LOADED also
 * saves the list and refreshes the now-playing display. NOT_LOADED falls back to expandPlaylist.
 * EXPANDED, or an ERROR whose status is ERROR_EXPANDING, hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93689$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93689 activity;

    public Radio93689$PlaylistManagerReceiver(Radio93689 paramAudioActivity) {
        super();
        this.activity = paramAudioActivity;
    }

    @Override public void onReceive(Context paramContext, Intent paramIntent) {
        // Stays true only when the service is bound and either has no playlist or has one matching
        // the activity's list.
        boolean updateService = true;
        String action = paramIntent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service is updated only when it is bound and either holds no list or holds one
            // matches() with this activity's list.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            // Repeat mode is reset to OFF on every load, while the playlist mode is carried over
            // from the current list, the service or the SEQUENTIAL default.
            RepeatMode repeatMode = Radio93689.defaultRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio93689_PlaylistManager.getCurrentPlaylist();
            // A null manager playlist leaves the activity's list and the service untouched.
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio93689.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio93689.refreshListAdapter(this.activity, this.activity.getListView());
                this.activity.savePlaylist();
                // In the cases where updateService stays true, syncServicePlaylist has already
                // handed this list over; this repeats the hand-over and refresh.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updateNowPlaying();
                // Restarts the blinking indicator when the reloaded list is the one the service
                // holds paused.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Radio93689.showPausedIndicator(this.activity);
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A list that could not be loaded is rebuilt from the resource arrays; progress then
            // shows until EXPANDED or an expansion error arrives here.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            // Same sequence as the LOADED branch, but without saving or refreshing the now-playing
            // display.
            RepeatMode repeatMode = Radio93689.defaultRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio93689_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio93689.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio93689.refreshListAdapter(this.activity, this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.ERROR".equals(action)) {
            String string = paramIntent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (string != null) {
                // valueOf throws IllegalArgumentException for a status name with no PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(string);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
