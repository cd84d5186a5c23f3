package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the manager service loaded or expanded, and falls back to expanding when
 * no saved list loads.
 */
public class Radio93715$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio93715 radio;

    public Radio93715$PlaylistManagerReceiver(Radio93715 radio) {
        super();
        this.radio = radio;
    }

    //
    //  Called when the broadcast is received
    //
    @Override
    public void onReceive(Context context, Intent intent) {
        //  Get action
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            //  Should the audio service be switched to the new playlist?
            boolean playlistModified = (radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().matches(radio.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // Reads the static playlist the manager published; a null result leaves the activity's
            // playlist unchanged.
            Playlist newPlaylist = Radio93715_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                //  Set new current playlist
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                //  Hand loaded playlist to the audio service
                radio.syncServicePlaylist(radio.playlist);
                //  Refresh list
                radio.refreshList(radio.getListView());
                //  Save playlist
                radio.savePlaylist();
                //  Update audio service playlist if necessary
                if (playlistModified) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updateNowPlaying();
                //  Start blinking if this playlist is paused
                if (radio.audioService != null && radio.isPlayingPlaylist() &&
                        radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.throttle != null) {
                        radio.throttle.start();
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            //  Expand playlist
            radio.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            //  Nothing to do once saved
        } else if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            //  Should the audio service be switched to the new playlist?
            boolean playlistModified = (radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().matches(radio.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio93715_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                //  Set new current playlist
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                //  Hand expanded playlist to the audio service
                radio.syncServicePlaylist(radio.playlist);
                //  Refresh list
                radio.refreshList(radio.getListView());
                //  Update audio service playlist if necessary
                if (playlistModified) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            //  Hide refresh progress indicator
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorCode = intent.getStringExtra(
                        "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (errorCode != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(errorCode);
                } catch (IllegalArgumentException ex) {
                    return;
                }
                switch (status) {
                // Only an expansion error needs handling, because only expansion shows the
                // progress indicator.
                case ERROR_EXPANDING:
                    //  Hide refresh progress indicator
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
