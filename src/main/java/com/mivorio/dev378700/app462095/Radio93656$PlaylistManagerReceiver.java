/*
 * Handles the playlist manager service's broadcasts for Radio93656. On a loaded or expanded
 * playlist it takes the playlist the manager holds in its static current slot and sets the repeat
 * mode and the activity's playlist mode on it. It then makes it the activity's playlist, syncs it
 * to the audio service and redraws the list. A missing saved playlist starts a new expansion, and
 * a finished or failed expansion hides the refresh spinner. The activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93656$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, list and service every broadcast updates; fixed by the constructor.
     */
    final Radio93656 activity;

    public Radio93656$PlaylistManagerReceiver(Radio93656 radioActivity) {
        super();

        activity = radioActivity;
    }   // End PlaylistManagerReceiver(Radio93656)

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isConnecting is computed before activity.playlist is replaced, so it compares the
        // service's playlist with the old one. It is false without a service and true when the
        // service has no playlist yet.
        if ("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the playlist to the service only if it has none or already plays this one.
            boolean isConnecting = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = Radio93656.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaybackMode();
            // A null current playlist skips every update in this branch, leaving the activity's
            // previous playlist in use.
            Playlist shuffle = Radio93656_PlaylistManager.getCurrentPlaylist();
            if (shuffle != null) {
                activity.playlist = shuffle;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Syncing first lets the service keep its current track selected in the new list,
                // before isConnecting may hand the same list over once more.
                activity.syncServicePlaylist(activity.playlist);

                // Only the loaded branch saves the playlist right away; the expanded branch relies
                // on the SAVE_AFTER_EXPANDING flag that expandPlaylist sends.
                activity.refreshList(activity.getListView());

                // Save the current state.
                activity.savePlaylist();

                if (isConnecting) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio93656.hasSeekBar();
                Radio93656.showsElapsedTime();
                activity.updateNowPlayingUi();

                // When the service is paused on this playlist, the ticker is restarted just as a
                // Paused state broadcast would do.
                if ((activity.audioService != null) && activity.isServicePlayingPlaylist() &&
                        (activity.audioService.getState() == PlaybackState.Paused)) {
                    activity.startProgressTicker();
                }   // End if we have a service and it's paused
                Radio93656.usesAudioCache();
            }   // End if we got a playlist back

        } else if ("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Can't find a saved playlist;  expand it again.
            activity.expandPlaylist();

        } else if ("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same steps as PLAYLIST_LOADED, but without saving and without refreshing the
            // now-playing display or the ticker.
            boolean isConnecting = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = Radio93656.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaybackMode();
            Playlist shuffle = Radio93656_PlaylistManager.getCurrentPlaylist();
            if (shuffle != null) {
                activity.playlist = shuffle;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (isConnecting) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio93656.usesAudioCache();
            }   // End if we got a playlist back

            // Runs whether or not a playlist came back, so the spinner started by expandPlaylist
            // ends with this broadcast in both cases.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {

        } else if ("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra holds a PlaylistStatus constant name, and valueOf throws on any
            // other name. Only ERROR_EXPANDING has an effect, removing the spinner started for the
            // expansion.
            String errorBytes = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (errorBytes != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(errorBytes);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }   // End switch on status
            }   // End if have a status
        }   // End else if error
    }   // End onReceive(Context, Intent)

}   // End PlaylistManagerReceiver class
