/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * read from the manager's static current-playlist slot. It gets repeat off and the activity's
 * playlist mode, is handed to the audio service and is shown in the list. A load that finds
 * nothing starts an expansion. Only a load saves the result again. Only an expansion, or an
 * expansion error, clears the refresh indicator.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93652$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93652 activity;

    public Radio93652$PlaylistManagerReceiver(final Radio93652 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            int n;
            // Computed before the activity's playlist is replaced, because matches must compare
            // against the old one. n is 1 when the service is bound and either has no playlist or
            // holds one matching the old playlist, and only then is the new playlist pushed to it
            // explicitly.
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                n = 0;
            }
            else {
                n = 1;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // When the manager's slot is empty, the activity keeps its previous playlist and
            // nothing on screen changes.
            final Playlist loaded = Radio93652_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist carries the service's current track index over before the
                // list is redrawn with the new playlist.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                // The playlist is saved again after a load, so the stored copy carries the repeat
                // and playlist modes just applied.
                this.activity.savePlaylist();
                if (n != 0) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updatePlaybackUi();
                // If this playlist is paused, the progress updater is restarted, just as a Paused
                // state broadcast would do.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused && this.activity.progressUpdater != null) {
                    this.activity.progressUpdater.start();
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved playlist, expandPlaylist rebuilds one from resources, and its
            // answer returns here as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            int n2;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                n2 = 0;
            }
            else {
                n2 = 1;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            final Playlist expanded = Radio93652_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                if (n2 != 0) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // Cleared even when the manager's slot is empty, so the refresh indicator never
            // outlives an expansion answer.
            this.activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
        else if ("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws for a status name that PlaylistStatus lacks. Only ERROR_EXPANDING
                // is acted on; other errors leave the refresh indicator as it is.
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                }
            }
        }
    }
}
