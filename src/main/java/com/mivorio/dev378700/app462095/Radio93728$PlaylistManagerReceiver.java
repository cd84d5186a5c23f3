/*
 * Applies results from the playlist manager service to the list screen. A loaded or expanded
 * playlist is read from the manager's static current playlist, given repeat OFF and the screen's
 * playlist mode, synced with the audio service and shown in the list. A failed load starts an
 * expansion, and an expansion error only hides the refresh spinner. Only the loaded branch also
 * saves the playlist and refreshes the player controls.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93728$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio93728 activity;

    public Radio93728$PlaylistManagerReceiver(Radio93728 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared when the service is unbound or already holds a different
        // playlist; only while it stays true is the new playlist pushed to the service.
        boolean updateService = true;
        String action = intent.getAction();
        if("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the playlist to the service when it has none or already plays this one.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The result is handed over through the manager's static field, not the intent extras;
            // a null result leaves the screen's playlist unchanged.
            Playlist loaded = Radio93728_PlaylistManager.getCurrentPlaylist();
            if(loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Carries the service's current index and playback state into the new playlist
                // before it is shown.
                activity.syncWithServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                // Saving publishes this playlist as the manager's current one and starts a SAVE
                // request.
                activity.savePlaylist();
                if(updateService) {
                    // audioService is non-null here because updateService can stay true only when
                    // the service was bound.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlayerUi();
                // A paused service playing this playlist gets its time text blinking again, which
                // updatePlayerUi does not start.
                if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startBlinking();
                }
            }
        } else if("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the tracks are rebuilt from the resource arrays
            // by an expansion request.
            activity.expandPlaylist();
        } else if("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = Radio93728_PlaylistManager.getCurrentPlaylist();
            if(expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncWithServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                if(updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when no playlist came back, so the spinner stops after every expansion
            // broadcast.
            activity.hideRefreshProgress();
        } else if("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if(status != null) {
                // valueOf throws for a status naming no PlaylistStatus constant; only
                // ERROR_EXPANDING has any effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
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
