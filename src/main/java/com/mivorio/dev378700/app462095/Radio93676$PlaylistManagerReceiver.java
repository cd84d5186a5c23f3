/*
 * Installs playlists produced by Radio93676_PlaylistManager into the activity. After a load or an
 * expansion the new playlist is taken from the manager's static current-playlist slot rather than
 * from the intent, given repeat OFF and the activity's shuffle mode, synced to the audio service
 * and shown in the list. A failed load triggers an expansion instead, and an EXPANDED broadcast or
 * an ERROR_EXPANDING status hides the refresh spinner. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93676$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93676 activity;

    public Radio93676$PlaylistManagerReceiver(Radio93676 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // z records, before the activity's playlist field is replaced, whether the service had no
        // playlist or held one matching the screen's playlist; only then is the service switched
        // to the new playlist as well.
        boolean z = false;
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Must run before the assignment below, because afterwards activity.playlist already
            // refers to the new playlist.
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                z = true;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while activity.playlist is still the old one, so the shuffle mode carries over
            // from it, or from the service, or defaults to SEQUENTIAL.
            PlaylistMode pm = this.activity.getPlaylistMode();
            Playlist lp = Radio93676_PlaylistManager.getCurrentPlaylist();
            // With no playlist in the manager's slot nothing on screen changes.
            if (lp != null) {
                this.activity.playlist = lp;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(pm);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                // Writes the loaded playlist back through the manager's SAVE action.
                this.activity.savePlaylist();
                if (z) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.refreshNowPlaying();
                // A service paused on this playlist makes the clock blink again after the list was
                // rebuilt.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startBlinking();
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved copy could be used, so the playlist is rebuilt from the resource arrays by
            // expansion.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                z = true;
            }
            RepeatMode repeatMode2 = RepeatMode.OFF;
            PlaylistMode pm2 = this.activity.getPlaylistMode();
            Playlist lp2 = Radio93676_PlaylistManager.getCurrentPlaylist();
            if (lp2 != null) {
                this.activity.playlist = lp2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(pm2);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                if (z) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when the slot was empty, so an EXPANDED broadcast always takes the spinner
            // down.
            this.activity.hideRefreshSpinner();
        } else if (!"com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED has no branch of its own; only ERROR reaches here, and a missing
            // STATUS extra is ignored.
            String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException on an unknown status name; only
                // ERROR_EXPANDING has an effect, hiding the spinner started by expandPlaylist.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
