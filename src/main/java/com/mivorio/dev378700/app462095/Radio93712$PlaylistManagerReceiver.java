/*
 * Applies playlist manager results to the radio activity. A loaded or expanded playlist is
 * published through the manager's static current playlist. It replaces the activity's playlist,
 * with repeat forced off and the previous shuffle mode kept, is handed to the audio service and is
 * shown in the list. A failed load falls back to expanding from resources, and an expand error
 * only removes the refresh progress indicator.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93712$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93712 activity;

    public Radio93712$PlaylistManagerReceiver(Radio93712 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it compares the service
            // against the old playlist. It is also true when the service holds no playlist, and
            // false when there is no service.
            boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the assignment below, so getPlaylistMode returns the old playlist's mode
            // and the new playlist inherits it.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio93712_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // The loaded playlist is written back through the manager at once, unlike the
                // expanded case, whose expand request already asks for a save.
                activity.savePlaylist();
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlaybackUi();
                // A paused service restarts the repeating task here, just as a Paused state
                // broadcast would.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so the playlist is rebuilt from resources; the
            // PLAYLIST_EXPANDED and ERROR branches below handle what follows.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio93712_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }                            
            }
            // Runs even when no playlist was published, so the indicator is removed in both cases.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch, since PLAYLIST_SAVED is excluded first. The STATUS
            // extra must name a PlaylistStatus constant or valueOf throws, and only
            // ERROR_EXPANDING has an effect.
            String statusString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusString != null) {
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
