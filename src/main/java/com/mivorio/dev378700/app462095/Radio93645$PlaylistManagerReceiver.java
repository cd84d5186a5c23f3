/*
 * Handles the playlist manager's replies. A load or an expansion takes the manager's current
 * playlist, sets its repeat mode to OFF and keeps the activity's shuffle mode. It then syncs that
 * playlist with the service and redraws the list. A failed load starts an expansion from the
 * bundled resources instead. The attach decision is made before the activity's playlist is
 * replaced, because it compares the service's playlist with the old one.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93645$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93645 activity;

    public Radio93645$PlaylistManagerReceiver(Radio93645 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when a service is bound and its playlist is null or matches the
        // activity's current one. Because && binds tighter than ||, a non-matching service
        // playlist clears it, and so does a missing service.
        boolean attachToService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                attachToService = false;
            }
            RepeatMode repeatMode = Radio93645.defaultRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // The manager hands the result over through a static slot rather than the intent; an
            // empty slot skips the whole update.
            Playlist loaded = Radio93645_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio93645.syncWithService(this.activity, this.activity.playlist);
                Radio93645.updateList(this.activity, this.activity.getListView());
                // Only the loaded path saves the playlist again; expansion asked the manager to
                // save through its own SAVE_AFTER_EXPANDING extra.
                this.activity.savePlaylist();
                // audioService is non-null whenever attachToService is still true, so these calls
                // reach a bound service.
                if (attachToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                Radio93645.playingFlag();
                Radio93645.positionFlag();
                this.activity.updateNowPlaying();
                // After a reload while paused, the time readout starts blinking again, as the
                // Paused broadcast would have done.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Radio93645.startBlinking(this.activity);
                }
                Radio93645.cacheFlag();
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                attachToService = false;
            }
            RepeatMode repeatMode = Radio93645.defaultRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist expanded = Radio93645_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio93645.syncWithService(this.activity, this.activity.playlist);
                Radio93645.updateList(this.activity, this.activity.getListView());
                if (attachToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                Radio93645.cacheFlag();
            }
            // The spinner is hidden even when the slot was empty, so it stops after any expansion
            // reply.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws if STATUS is not the name of a PlaylistStatus constant.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
