/*
 * Reacts to the playlist manager service's broadcasts on behalf of the Radio93655 activity. The
 * loaded and expanded results are not carried in the intent: the receiver takes the list the
 * manager published through Radio93655_PlaylistManager.getCurrentPlaylist(). It installs that list
 * as the activity's playlist with repeat off and the current shuffle mode, hands it to the audio
 * service and redraws the list. A not-loaded result starts an expansion, whose outcome comes back
 * later as PLAYLIST_EXPANDED or as ERROR, and both of those hide the progress spinner that
 * expandPlaylist showed.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93655$PlaylistManagerReceiver extends BroadcastReceiver {

    public Radio93655$PlaylistManagerReceiver(Radio93655 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because afterwards the comparison
            // would be made against the new list. It is true when the service has no playlist or
            // is still playing the one on screen, and false without a service.
            boolean servicePlayingOldList = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio93655_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // Repeat is forced to OFF on every load, and the shuffle mode is read from the
                // activity before the list is replaced.
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Writes the freshly loaded list back to the JSON file through the manager.
                activity.savePlaylist();
                if (servicePlayingOldList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateNowPlaying();
                // A paused service means the time label should blink again, so the timer is
                // restarted after the new list is shown.
                if (activity.audioService != null && activity.isPlayingHere()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved copy could be used, so the list is rebuilt from resources; the result
            // arrives later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean servicePlayingOldList = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio93655_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (servicePlayingOldList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when no playlist was published, so the spinner shown by expandPlaylist is
            // always taken down.
            activity.hideProgressIndicator();
        } else if ("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent.getStringExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status name that matches no PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect, ending the spinner after a failed expansion.
                PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
                switch (errorStatus) {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                default:
                    break;
                } // switch errorStatus
            } // status != null
        }
    } // onReceive()

    final Radio93655 activity;

}
