/*
 * Applies Radio93679_PlaylistManager results to the activity. A missing saved playlist triggers
 * expansion. A loaded or expanded playlist is read from the manager's static current playlist,
 * given the activity's modes, synced with the audio service and bound to the list. Whether the new
 * playlist is also pushed to the service depends on what the service held before the swap. When
 * expansion finishes or fails, the refresh spinner that expandPlaylist started is removed.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Broadcast receiver for playlist manager
*
*/
public class Radio93679$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio93679 activity;

    public Radio93679$PlaylistManagerReceiver(Radio93679 activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so expandPlaylist builds a new one from the
            // resource arrays and shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // pfs is worked out before m_playlist is replaced. It is true when the service is
            // bound and either holds no playlist or holds one matching the activity's old
            // playlist, so a service playing some other playlist is not switched over.
            boolean pfs = false;
            if (this.activity.m_audioService != null) {
                Playlist servicePlaylist = this.activity.m_audioService.getPlaylist();
                if (servicePlaylist != null) {
                    if (servicePlaylist.matches(this.activity.m_playlist)) {
                        pfs = true;
                    }
                } else {
                    // No playlist in the service yet
                    pfs = true;
                }
            }

            // Repeat is reset to OFF, while the shuffle mode is read from the old playlist, then
            // the service, then SEQUENTIAL, before the swap. Shuffle therefore survives a reload
            // and repeat does not.
            RepeatMode repeatMode = Radio93679.getDefaultRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio93679_PlaylistManager
                    .getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.m_playlist = newPlaylist;
                this.activity.m_playlist.setRepeatMode(repeatMode);
                this.activity.m_playlist.setPlaylistMode(playlistMode);
                // Syncing before the list is rebuilt lets the rows render with the service's
                // current index and playback state.
                Radio93679.syncPlaylist(this.activity, this.activity.m_playlist);

                Radio93679.refreshListView(this.activity, this.activity.getListView());
                // Save updated list
                this.activity.savePlaylist();

                if (pfs) {
                    // pfs can be true only if m_audioService was non-null when it was checked.
                    this.activity.m_audioService.setPlaylist(this.activity.m_playlist);
                    this.activity.m_audioService.refreshPlaylist();
                }

                Radio93679.isAlbumArtShown();
                Radio93679.isProgressShown();
                this.activity.updateNowPlayingUi();

                // A paused service restarts the repeating timer, matching what a Paused state
                // broadcast does in the audio receiver.
                if (this.activity.m_audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.m_audioService.getState() == PlaybackState.Paused) {
                    Radio93679.startProgressTimer(this.activity);
                }

                Radio93679.isCachingEnabled();
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same push decision as for a loaded playlist. The expanded playlist is not saved
            // here, because the expand request already carries SAVE_AFTER_EXPANDING.
            boolean pfs = false;
            if (this.activity.m_audioService != null) {
                Playlist servicePlaylist = this.activity.m_audioService.getPlaylist();
                if (servicePlaylist != null) {
                    if (servicePlaylist.matches(this.activity.m_playlist)) {
                        pfs = true;
                    }
                } else {
                    // No playlist in the service yet
                    pfs = true;
                }
            }

            RepeatMode repeatMode = Radio93679.getDefaultRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();

            Playlist newPlaylist = Radio93679_PlaylistManager
                    .getCurrentPlaylist();
            if (newPlaylist != null) {

                this.activity.m_playlist = newPlaylist;
                this.activity.m_playlist.setRepeatMode(repeatMode);
                this.activity.m_playlist.setPlaylistMode(playlistMode);
                Radio93679.syncPlaylist(this.activity, this.activity.m_playlist);

                Radio93679.refreshListView(this.activity, this.activity.getListView());

                if (pfs) {
                    this.activity.m_audioService.setPlaylist(this.activity.m_playlist);
                    this.activity.m_audioService.refreshPlaylist();
                }

                Radio93679.isCachingEnabled();
            }

            // The spinner is hidden even when the manager offers no playlist.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do after saving
        } else if ("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent
                    .getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus errorStatus;
                try {
                    // Unknown status names are ignored. Only ERROR_EXPANDING needs handling,
                    // because expansion is the only path that shows the refresh spinner.
                    errorStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (errorStatus) {
                    case ERROR_EXPANDING:
                        // Just remove refresh progress
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
