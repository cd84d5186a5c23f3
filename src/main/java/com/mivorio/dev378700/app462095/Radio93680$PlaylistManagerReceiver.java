/*
 * Applies the playlist manager service's replies to Radio93680. A loaded or expanded playlist
 * becomes the activity's playlist, with repeat forced off and the current shuffle mode kept. It is
 * reconciled with the audio service through syncServicePlaylist and then shown in the list. A
 * failed load triggers expansion from the resource arrays, and an expansion result or expansion
 * error ends the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the PlaylistManager service.
 */
public class Radio93680$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio93680 activity;

    public Radio93680$PlaylistManagerReceiver(Radio93680 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Now check the broadcast
        String action = intent.getAction();

        // Whether the service should be given the new playlist
        boolean notifyChangeNeeded = true;

        if ("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The list is pushed to the service only when the service exists and holds either no
            // playlist or one matching activity.playlist. This check runs before activity.playlist
            // is replaced, so it compares against the old list.
            if ((activity.audioService == null) ||
                ((activity.audioService.getPlaylist() != null) && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                notifyChangeNeeded = false;
            }

            // getPlaylistMode reads the old activity.playlist first, so the loaded list inherits
            // the shuffle setting in use; repeat always starts OFF here.
            RepeatMode rm = RepeatMode.OFF;
            PlaylistMode pm = activity.getPlaylistMode();
            Playlist newList = Radio93680_PlaylistManager.getCurrentPlaylist();

            if (newList != null) {
                // Apply the current modes to the loaded playlist
                activity.playlist = newList;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlaylistMode(pm);

                // syncServicePlaylist returns without touching the service when a different
                // playlist is playing. refreshListAdapter may then auto-play track 0 on a first
                // load.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // Only the loaded branch saves here; expandPlaylist already sends
                // SAVE_AFTER_EXPANDING with its request.
                activity.savePlaylist();

                if (notifyChangeNeeded) {
                    // notifyChangeNeeded can only still be true here when audioService was
                    // non-null in the check above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updatePlaybackUi();

                // Paused playback of this list starts the repeating position task, as a Paused
                // state broadcast would.
                if ((activity.audioService != null) &&
                    activity.isPlayingPlaylist() &&
                    (activity.audioService.getState() == PlaybackState.Paused)) {
                    activity.startPositionUpdater();
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The stored file could not be loaded, so expand the playlist instead
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for a loaded list, again compared against the list held before
            // replacement.
            if ((activity.audioService == null) ||
                ((activity.audioService.getPlaylist() != null) && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                notifyChangeNeeded = false;
            }

            RepeatMode rm = RepeatMode.OFF;
            PlaylistMode pm = activity.getPlaylistMode();
            Playlist newList = Radio93680_PlaylistManager.getCurrentPlaylist();

            if (newList != null) {
                // Apply the current modes to the expanded playlist
                activity.playlist = newList;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlaylistMode(pm);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());

                if (notifyChangeNeeded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs whether or not the manager had a current playlist, ending the progress shown by
            // expandPlaylist.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");

            if (statusText != null) {
                // STATUS must be a PlaylistStatus constant name, or valueOf throws. Only
                // ERROR_EXPANDING is acted on, by hiding the refresh spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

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
