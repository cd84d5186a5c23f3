/*
 * Applies the playlist manager's results to the radio activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, set to repeat OFF and to the activity's
 * playlist mode, handed to the audio service and shown in the list. A failed load falls back to
 * expanding the playlist. A finished expansion or an expansion error hides the refresh progress.
 * Whether the service should be pointed at the new list is decided before the activity's playlist
 * is replaced, because the match test compares against the old one.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93659$PlaylistManagerReceiver extends
        BroadcastReceiver {
    final Radio93659 activity;

    public Radio93659$PlaylistManagerReceiver(Radio93659 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // playAfterUpdate is true when the service has no playlist or holds one that matches the
        // activity's old playlist; it has to be computed before activity.playlist is overwritten
        // below.
        if ("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Playlist is available.
            boolean playAfterUpdate = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read while activity.playlist still holds the old list, so the previous
            // shuffle setting carries over to the loaded one.
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist playlist = Radio93659_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                // syncServicePlaylist carries the service's current track and state into the new
                // list before the list view is rebuilt from it.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // Only a loaded playlist is saved back here; the expand request built by
                // expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();
                // This hands the playlist to the service a second time when the service was idle
                // or already on this list.
                if (playAfterUpdate) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updateNowPlaying();
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        PlaybackState playerState = activity.audioService
                                .getState();
                        // A paused player restarts the repeating timer, as AudioServiceReceiver
                        // does for a Paused broadcast.
                        if (playerState == PlaybackState.Paused) {
                            if (activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load starts a fresh expansion from the bundled track arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Playlist is available.
            boolean playAfterUpdate = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            // The same pre-replacement rules as the loaded branch apply, but nothing is saved and
            // the now-playing display is not refreshed.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist playlist = Radio93659_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                if (playAfterUpdate) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Progress is hidden even when the manager had no playlist to give.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent
                    .getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            // An unknown status name ends the handler; of the known statuses only ERROR_EXPANDING
            // hides the progress, and the rest are ignored.
            if (statusName != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus
                            .valueOf(statusName);
                } catch (IllegalArgumentException ex) {
                    return;
                }
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
