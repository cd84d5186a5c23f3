/*
 * Handles the playlist manager service's broadcasts for Radio93708. After a load or an expansion,
 * it takes the playlist from the static Radio93708_PlaylistManager.getCurrentPlaylist() rather
 * than from the intent. It sets repeat off and the activity's current shuffle mode on that
 * playlist, syncs it into the audio service and shows it in the list. A failed load falls back to
 * expanding the playlist from resources. An expansion result or an expansion error hides the
 * action-bar progress indicator that expandPlaylist showed.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93708$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93708 activity;

    public Radio93708$PlaylistManagerReceiver(Radio93708 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Whether the service has no playlist yet or is on this one.
            boolean isPlayingThisPlaylist =
                    this.activity.audioService != null &&
                            (this.activity.audioService.getPlaylist() == null ||
                                    this.activity.audioService.getPlaylist().matches(this.activity.playlist));

            // No repeat on load.
            RepeatMode repeatMode = RepeatMode.OFF;

            // Read before activity.playlist is replaced, so getPlaylistMode returns the outgoing
            // playlist's mode, else the service's, else SEQUENTIAL, and the user's shuffle choice
            // carries over.
            PlaylistMode mode = this.activity.getPlaylistMode();

            Playlist loadedPlaylist = Radio93708_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);

                // activity.playlist is already the loaded instance here, so
                // synchronizeServicePlaylist skips re-indexing when the service already holds this
                // exact object and otherwise keeps the service's current track.
                this.activity.synchronizeServicePlaylist(this.activity.playlist);

                this.activity.refreshList(this.activity.getListView());

                // Only the load path writes the playlist back. The expand path relies on the
                // SAVE_AFTER_EXPANDING extra sent by expandPlaylist.
                this.activity.savePlaylist();

                // Uses the match captured before the replacement, because after it the activity
                // playlist is compared with itself.
                if (isPlayingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }

                this.activity.updatePlaybackUi();

                if (this.activity.audioService != null) {
                    // Pause the repeating task if the service is paused.
                    if (this.activity.isPlayingThisPlaylist()) {
                        // A paused service gets the repeating task started, the same as the Paused
                        // state broadcast does.
                        if (this.activity.audioService.getState() == PlaybackState.Paused) {
                            if (this.activity.positionUpdater != null) {
                                this.activity.positionUpdater.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing could be loaded, so expand the playlist instead.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Whether the service has no playlist yet or is on this one.
            boolean isPlayingThisPlaylist =
                    this.activity.audioService != null &&
                            (this.activity.audioService.getPlaylist() == null ||
                                    this.activity.audioService.getPlaylist().matches(this.activity.playlist));

            // No repeat on load.
            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode mode = this.activity.getPlaylistMode();

            Playlist loadedPlaylist = Radio93708_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);

                this.activity.synchronizeServicePlaylist(this.activity.playlist);

                this.activity.refreshList(this.activity.getListView());

                if (isPlayingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }

            // Hidden even when no playlist came back, so the spinner never outlives the expansion
            // request.
            this.activity.hideProgressAction();
        } else if ("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException on an unknown status name. Only
                // ERROR_EXPANDING hides the progress indicator; other statuses leave it as is.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Dismiss the progress indicator.
                        this.activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
