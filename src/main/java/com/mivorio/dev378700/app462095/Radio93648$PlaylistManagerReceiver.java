/*
 * Handles the playlist manager service's broadcasts so the activity can install a playlist that
 * the manager loaded from its JSON file or expanded from resources. For LOADED and EXPANDED it
 * takes the manager's static current playlist, resets repeat to the default, keeps the activity's
 * playlist mode, syncs the playlist with the audio service and rebuilds the list. NOT_LOADED asks
 * the activity to expand the playlist, and the EXPANDED result of that request comes back to this
 * receiver. An ERROR carrying ERROR_EXPANDING only hides the refresh spinner. A null current
 * playlist leaves the activity's playlist unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93648$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93648 activity;

    public Radio93648$PlaylistManagerReceiver(Radio93648 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the field is replaced. It is true when the service has no playlist
            // yet or is playing the activity's previous one, and then the new playlist is pushed
            // to the service again after the sync.
            boolean autoplay = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode newRepeatMode = Radio93648.getDefaultRepeatMode();
            // Read from the old playlist before it is replaced, so the shuffle setting carries
            // over. getDefaultRepeatMode returns OFF, so the repeat setting does not carry over.
            PlaylistMode newPlaylistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio93648_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(newRepeatMode);
                this.activity.playlist.setPlaylistMode(newPlaylistMode);
                // The field already holds the new playlist, so both comparisons inside
                // syncServicePlaylist use it. A service with no playlist, or with one that
                // matches, receives the new playlist with the playback state copied. A service
                // playlist that does not match is left as it is.
                Radio93648.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio93648.refreshList(this.activity, this.activity.getListView());
                // Writes the loaded playlist back through the manager. The EXPANDED branch skips
                // this step because expandPlaylist already requests SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if(autoplay) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }

                Radio93648.usesAudioCache();
                Radio93648.showsTimeText();
                this.activity.refreshPlaybackUi();
                // A paused service playing this list gets its paused-state ticker started again
                // after the rebuild.
                if(this.activity.audioService != null && this.activity.isPlaylistActive() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Radio93648.startTicker(this.activity);
                }

                Radio93648.showsCacheStatus();
            }
        } else if("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved copy was found, so the playlist is rebuilt from the resource arrays.
            this.activity.expandPlaylist();
        } else if("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean autoplay = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode newRepeatMode = Radio93648.getDefaultRepeatMode();
            PlaylistMode newPlaylistMode = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio93648_PlaylistManager.getCurrentPlaylist();
            if(expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(newRepeatMode);
                this.activity.playlist.setPlaylistMode(newPlaylistMode);
                Radio93648.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio93648.refreshList(this.activity, this.activity.getListView());
                if(autoplay) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }

                Radio93648.showsCacheStatus();
            }

            // The spinner started by expandPlaylist is hidden even when no expanded playlist was
            // available.
            this.activity.hideRefreshSpinner();
        } else if(!"com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR broadcasts get here. PLAYLIST_SAVED is registered in onStart but has no
            // effect.
            String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if(statusText != null) {
                PlaylistStatus status;
                try {
                    // A status name that is not a PlaylistStatus constant is ignored, and among
                    // valid statuses only ERROR_EXPANDING has an effect.
                    status = PlaylistStatus.valueOf(statusText);
                } catch(IllegalArgumentException e) {
                    return;
                }
                switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
