/*
 * Applies the results that Radio93686_PlaylistManager broadcasts to the activity it was built
 * with. PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the playlist from the manager's static
 * getCurrentPlaylist slot, force repeat off, keep the activity's playlist mode, hand the list to
 * the audio service and rebind the list view; only LOADED also saves it and resyncs the playback
 * UI. PLAYLIST_NOT_LOADED starts an expansion instead, and that expansion's completion or an
 * ERROR_EXPANDING status hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver implementation for receiving updates from the Radio93686_PlaylistManager
 * service.
 */
public class Radio93686$PlaylistManagerReceiver extends BroadcastReceiver {
    
    /**
     * Final and set by the constructor; the receiver writes activity.playlist directly, so the
     * activity sees the new list at once.
     */
    final Radio93686 activity;
    
    public Radio93686$PlaylistManagerReceiver(Radio93686 activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Check if service still needs to update its playlist
            boolean syncWithService = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                activity.audioService.getPlaylist().matches(activity.playlist));
            // Both syncWithService above and this mode are taken before activity.playlist is
            // replaced, so they describe the old list: getPlaylistMode returns the old playlist's
            // mode, which carries the user's shuffle setting into the reloaded one.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            RepeatMode repeatMode = RepeatMode.OFF;
            Playlist newPlaylist = Radio93686_PlaylistManager.getCurrentPlaylist();
            // A null slot leaves the old playlist and the UI untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlayerPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // savePlaylist puts activity.playlist back into the manager slot and sends a SAVE
                // request for the JSON file.
                activity.savePlaylist();
                if (syncWithService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                
                // Make sure player UI is in sync with service
                activity.updatePlaybackUi();
                // If the service is paused on this playlist, the progress ticker is started, as
                // the Paused state broadcast does.
                if (activity.audioService != null &&
                    activity.isPlaylistActive() &&
                    activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so one is built from the track resources; its
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Check if service still needs to update its playlist
            boolean syncWithService = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                activity.audioService.getPlaylist().matches(activity.playlist));
            PlaylistMode playlistMode = activity.getPlaylistMode();
            RepeatMode repeatMode = RepeatMode.OFF;
            Playlist newPlaylist = Radio93686_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlayerPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (syncWithService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            
            // Runs whether or not a playlist was found, so the spinner that expandPlaylist showed
            // ends here on success.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (status != null) {
                // STATUS must be a PlaylistStatus name or valueOf throws; only ERROR_EXPANDING
                // changes the UI.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
