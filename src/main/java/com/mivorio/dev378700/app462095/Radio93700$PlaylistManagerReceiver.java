/*
 * Applies results from Radio93700_PlaylistManager to the radio activity. A loaded or expanded
 * playlist is read from the manager's static current playlist. It takes the activity's current
 * shuffle order with repeat forced off, is merged with what the service is playing through
 * syncPlaylist, and is shown in the list. When the service was following the old list, the new
 * list is handed to the service. A load miss starts an expansion, and both the end of an expansion
 * and an expansion error hide the progress indicator.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93700$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93700 activity;

    public Radio93700$PlaylistManagerReceiver(Radio93700 anActivity) {
        super();
        activity = anActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            final AudioService service = activity.audioService;
            // Computed before activity.playlist is replaced, so it compares the service against
            // the old list; a service with no playlist counts as following it.
            boolean isPlaylistPlaying = service != null && (service.getPlaylist() == null || service.getPlaylist().matches(activity.playlist));

            final boolean isPlayingFromPlaylist = isPlaylistPlaying;
            final RepeatMode storedRepeatMode = RepeatMode.OFF;
            // Read while the old playlist is still in place, so its shuffle choice carries over to
            // the newly loaded one.
            final PlaylistMode storedPlaylistMode = activity.getCurrentPlaylistOrder();
            
            Playlist newPlaylist = Radio93700_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(storedRepeatMode);
                activity.playlist.setPlaylistMode(storedPlaylistMode);

                // syncPlaylist passes the new list to the service and, when the lists match, keeps
                // the service's current track; the block below hands it over again if the service
                // was following the old list.
                activity.syncPlaylist(activity.playlist);
                
                activity.refreshListView(activity.getListView());
                // Only the load path saves here; expandPlaylist already asks the manager to save
                // after expanding.
                activity.savePlaylist();

                if (isPlayingFromPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                
                activity.refreshPlaybackUi();
                // A paused track restarts the progress timer, as the Paused state broadcast does.
                if (activity.audioService != null && activity.isPlayingFromPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startProgressTimer();
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so one is built by expansion instead.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final AudioService service = activity.audioService;
            boolean isPlayingFromPlaylist = service != null && (service.getPlaylist() == null || service.getPlaylist().matches(activity.playlist));
            final RepeatMode storedRepeatMode = RepeatMode.OFF;
            final PlaylistMode storedPlaylistMode = activity.getCurrentPlaylistOrder();
            
            Playlist newPlaylist = Radio93700_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(storedRepeatMode);
                activity.playlist.setPlaylistMode(storedPlaylistMode);

                activity.syncPlaylist(activity.playlist);

                activity.refreshListView(activity.getListView());

                if (isPlayingFromPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Hidden even when the manager returns no playlist, so the indicator is turned off
            // after every expansion reply.
            activity.hideProgressIndicator();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws on a status name that isn't a PlaylistStatus constant; only
                // ERROR_EXPANDING changes the screen, by hiding the indicator that expandPlaylist
                // turned on.
                PlaylistStatus error = PlaylistStatus.valueOf(statusText);
                switch (error) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
