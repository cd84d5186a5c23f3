/*
 * Reacts to the playlist manager's broadcasts for Radio93706. On LOADED and EXPANDED it takes the
 * manager's current playlist and applies repeat OFF and the activity's shuffle mode. It then syncs
 * that playlist with the audio service and redraws the list. When the service held no playlist or
 * the old one, it also hands the new one to the service. NOT_LOADED starts an expansion, EXPANDED
 * and ERROR_EXPANDING hide the refresh spinner, and SAVED changes nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93706$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity updated by this receiver; it is set once at construction.
     */
    final Radio93706 activity;

    public Radio93706$PlaylistManagerReceiver(Radio93706 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// This is computed before activity.playlist is replaced, so it compares the service's
        	// playlist with the old local one. The service switches only if it had no playlist or
        	// was playing the old one.
        	boolean updateService = activity.audioService != null &&
        				(activity.audioService.getPlaylist() == null ||
        				 activity.audioService.getPlaylist().matches(
        						 activity.playlist));
            // Repeat is always reset to OFF, while the shuffle mode is carried over from the
            // activity's current setting.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The manager keeps its result in a static slot; a null result leaves the activity's
            // playlist unchanged.
            Playlist playlist = Radio93706_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
            	activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(playlistMode);

            	// Syncing first lets the list draw with the service's current track. It also lets
            	// refreshList's first-resume autoplay see the matched playlist.
            	activity.syncWithAudioService(activity.playlist);
            	activity.refreshList(activity.getListView());
                activity.savePlaylist();

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

            	activity.updateNowPlaying();

                // Playback was left paused on this playlist, so the controls helper is restarted
                // just as the Paused state does.
                if (activity.audioService != null &&
                    activity.isPlayingFromPlaylist() &&
                    activity.audioService.getState() ==
                    PlaybackState.Paused) {
                    if (activity.controlsHelper != null) {
                        activity.controlsHelper.start();
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // no saved playlist could be loaded, so build it
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
        	boolean updateService = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				 activity.audioService.getPlaylist().matches(
						 activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio93706_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
            	activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(playlistMode);

            	activity.syncWithAudioService(activity.playlist);
            	activity.refreshList(activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                // Save isn't needed here, it's already been saved as part of the expand()
            }
            // The spinner is hidden even when the manager has no playlist to return.
            activity.hideProgressAction();
        } else if ("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a name that is not a PlaylistStatus. Only ERROR_EXPANDING is
                // acted on, because expandPlaylist is what shows the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
