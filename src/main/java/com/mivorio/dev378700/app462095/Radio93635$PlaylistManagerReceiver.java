/*
 * Applies the playlist manager service's results to Radio93635. A loaded or expanded playlist is
 * read from the manager's static current playlist, given the activity's shuffle mode and repeat
 * OFF, handed to the audio service and shown in the list. A failed load starts an expansion
 * instead. A finished or failed expansion hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93635$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93635 activity;

public Radio93635$PlaylistManagerReceiver(Radio93635 context) {
super();
        activity = context;
}

/* (non-Javadoc)
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
@Override
        public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before activity.playlist is replaced: true when the service is connected
            // and either has no playlist or holds the playlist the activity showed until now, so
            // the service is pointed at the new one below.
            boolean pause = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode startMode = RepeatMode.OFF;
            // currentPlaylistMode still reads the old playlist here, so the shuffle mode carries
            // over to the loaded one.
            PlaylistMode playlistMode = activity.currentPlaylistMode();
            Playlist loadedPlaylist = Radio93635_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity, the list and the service untouched.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(startMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.transferPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the loaded branch saves the playlist back through the manager; expansion
                // requests are sent with SAVE_AFTER_EXPANDING instead.
                activity.savePlaylist();
                if (pause) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                // Set button states and track title to a known state
                activity.updateNowPlaying();
                if (activity.audioService != null) {
                    // If the service is paused on this playlist, restart the ticker, matching what
                    // the state receiver does on a Paused broadcast.
                    if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.ticker != null)
                            activity.ticker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to rebuilding the playlist through expandPlaylist, which
            // also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean pause = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode startMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.currentPlaylistMode();
            Playlist loadedPlaylist = Radio93635_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(startMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.transferPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (pause) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no playlist was produced.
            activity.hideRefreshSpinner();
        } else if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (message != null) {
                // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING has an effect
                // here.
                PlaylistStatus status = PlaylistStatus.valueOf(message);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
