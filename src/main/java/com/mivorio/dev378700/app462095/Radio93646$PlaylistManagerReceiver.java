/*
 * Reacts to playlist manager broadcasts for the radio activity. A loaded or expanded result is
 * read from the manager's static current playlist, given repeat mode OFF and the activity's
 * playlist mode, handed to the audio service and shown in the list. A failed load starts an
 * expansion instead, and an expansion error only hides the refresh progress. A load additionally
 * writes the playlist back to file and refreshes the now-playing display.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from playlist manager
 */
public class Radio93646$PlaylistManagerReceiver extends BroadcastReceiver {
    public Radio93646$PlaylistManagerReceiver(Radio93646 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio93646 r = radio;
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it tells whether the service
            // was following the old playlist; a service with no playlist counts as a match, while
            // a null service never does.
            boolean matchesPlaylist = r.audioService != null
                    && (r.audioService.getPlaylist() == null || r.audioService.getPlaylist().matches(r.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the replacement as well, so the new playlist inherits the old playlist's
            // mode, or the service's, or SEQUENTIAL when neither exists.
            PlaylistMode playlistMode = r.getPlaylistMode();

            Playlist newPlaylist = Radio93646_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                r.playlist = newPlaylist;

                // Apply the current repeat and playlist modes
                r.playlist.setRepeatMode(repeatMode);
                r.playlist.setPlaylistMode(playlistMode);

                r.syncServicePlaylist(r.playlist);

                r.refreshList(r.getListView());

                r.savePlaylistToFile();

                // Only a service that was following the old playlist is switched to the new one
                // and told to refresh.
                if (matchesPlaylist) {
                    r.audioService.setPlaylist(r.playlist);
                    r.audioService.refreshPlaylist();
                }

                r.updateNowPlaying();

                // Restarts the blinking time display when the adopted playlist is the one the
                // service holds paused.
                if (r.audioService != null && r.isPlayingPlaylist()
                        && r.audioService.getState() == PlaybackState.Paused) {
                    r.startBlinking();
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so an expansion request carrying the track
            // resource arrays is started instead.
            r.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean matchesPlaylist = r.audioService != null
                    && (r.audioService.getPlaylist() == null || r.audioService.getPlaylist().matches(r.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = r.getPlaylistMode();

            Playlist newPlaylist = Radio93646_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                r.playlist = newPlaylist;

                // Apply the current repeat and playlist modes
                r.playlist.setRepeatMode(repeatMode);
                r.playlist.setPlaylistMode(playlistMode);

                r.syncServicePlaylist(r.playlist);

                r.refreshList(r.getListView());

                if (matchesPlaylist) {
                    r.audioService.setPlaylist(r.playlist);
                    r.audioService.refreshPlaylist();
                }
            }
            // Progress is hidden even when the manager had no playlist to hand over.
            r.hideRefreshProgress();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws if the status extra does not name a PlaylistStatus constant; of
                // the statuses, only ERROR_EXPANDING has an effect here.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        r.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    final Radio93646 radio;
}
