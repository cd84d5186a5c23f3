/*
 * Reacts to playlist-manager broadcasts for the Radio93720 activity. When a playlist is loaded or
 * expanded, it takes the manager's current playlist, resets repeat to off while carrying over the
 * shuffle mode, moves the audio service onto it and redraws the list. A load that finds nothing
 * starts an expansion, whose result arrives later as another broadcast handled here. Expansion
 * completion and expansion errors both hide the refresh spinner in the action bar.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93720$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93720 activity;

    public Radio93720$PlaylistManagerReceiver(final Radio93720 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context svcContext, Intent svcIntent) {
        final String action = svcIntent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, because it compares against the
            // old one: true when the service exists and has either no playlist or one matching the
            // old activity playlist.
            boolean playerWasPlaying = (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null)
                        || activity.audioService.getPlaylist().matches(activity.playlist));
            // Repeat always resets to OFF on reload, while getPlaylistMode still reads the shuffle
            // mode from the old playlist at this point.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            // The manager hands over the playlist through a static; a null result skips the whole
            // update, including the save.
            Playlist savedPlaylist = Radio93720_PlaylistManager.getCurrentPlaylist();
            if (savedPlaylist != null) {
                activity.playlist = savedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // Syncing the service first means updateListView's first-load check compares
                // against the service's updated playlist rather than the stale one.
                Radio93720.syncServicePlaylist(activity, activity.playlist);
                Radio93720.refreshList(activity, activity.getListView());
                // Only the loaded path writes the playlist back; the expanded path skips this
                // because expandPlaylist already asked the manager to save after expanding.
                activity.savePlaylist();
                if (playerWasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.refreshPlaybackUi();
                // If paused, resume timer
                if (activity.audioService != null) {
                    // A service paused on this playlist restarts progressTimer, as a Paused state
                    // broadcast would, because refreshPlaybackUi does not start it.
                    if (activity.isServicePlayingPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            Radio93720.startProgressBlink(activity);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved copy was usable, so the playlist is built from resources; expandPlaylist
            // shows the spinner, and the result arrives as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playerWasPlaying = (activity.audioService != null) && (
                    (activity.audioService.getPlaylist() == null)
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist savedPlaylist = Radio93720_PlaylistManager.getCurrentPlaylist();
            if (savedPlaylist != null) {
                activity.playlist = savedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                Radio93720.syncServicePlaylist(activity, activity.playlist);
                Radio93720.refreshList(activity, activity.getListView());
                if (playerWasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager has no current playlist, so the spinner is removed after
            // every expansion reply.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString =
                    svcIntent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING changes anything.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
