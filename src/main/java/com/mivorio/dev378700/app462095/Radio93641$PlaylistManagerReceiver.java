/*
 * Handles the playlist manager's broadcasts for the activity. When a playlist has been loaded or
 * expanded, it takes the manager's current playlist, sets its repeat mode to OFF while keeping the
 * activity's playlist mode, merges the service's playback position into it and rebinds the list
 * adapter. If the service had no list, or had the one this screen showed, the new list is also
 * handed to the service. A failed load starts an expansion, and the expansion result or its error
 * hides the progress indicator that expandPlaylist showed.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93641$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93641 radio;

    public Radio93641$PlaylistManagerReceiver(Radio93641 parent) {
        radio = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        final Radio93641 fc = radio;
        
        if ("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before fc.playlist is replaced. The service gets the new list only if it
            // had none or held this screen's old list, so a service playing a different list keeps
            // that list.
            boolean seeded = fc.audioService != null && (fc.audioService.getPlaylist() == null ||
                    fc.audioService.getPlaylist().matches(fc.playlist));

            RepeatMode oldRepeatMode = RepeatMode.OFF;
            PlaylistMode oldPlaylistMode = fc.getPlaylistMode();

            // The new list comes from the manager's static current-playlist slot; a null result
            // leaves the activity's list and adapter unchanged.
            Playlist newPlaylist = Radio93641_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                fc.playlist = newPlaylist;
                fc.playlist.setRepeatMode(oldRepeatMode);
                fc.playlist.setPlaylistMode(oldPlaylistMode);

                fc.mergePlaylist(fc.playlist);
                
                fc.updateListAdapter(fc.getListView());
                // Only the load path saves here; an expansion asks the manager to save by itself
                // through SAVE_AFTER_EXPANDING in expandPlaylist.
                fc.savePlaylist();

                if (seeded) {
                    fc.audioService.setPlaylist(fc.playlist);
                    fc.audioService.refreshPlaylist();
                }

                fc.updateNowPlaying();
                // If this list is the one paused in the service, positionTask is restarted, as a
                // Paused state broadcast would do.
                if (fc.audioService != null && fc.isPlayingThisPlaylist() && fc.audioService.getState() == PlaybackState.Paused) {
                    if (fc.positionTask != null) {
                        fc.positionTask.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing was loaded, so the list is built from resources; expandPlaylist shows
            // progress that PLAYLIST_EXPANDED or ERROR_EXPANDING later hides.
            fc.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean seeded = fc.audioService != null && (fc.audioService.getPlaylist() == null ||
                                                         fc.audioService.getPlaylist().matches(fc.playlist));

            RepeatMode oldRepeatMode = RepeatMode.OFF;
            PlaylistMode oldPlaylistMode = fc.getPlaylistMode();

            Playlist newPlaylist = Radio93641_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                fc.playlist = newPlaylist;
                fc.playlist.setRepeatMode(oldRepeatMode);
                fc.playlist.setPlaylistMode(oldPlaylistMode);

                fc.mergePlaylist(fc.playlist);

                fc.updateListAdapter(fc.getListView());

                if (seeded) {
                    fc.audioService.setPlaylist(fc.playlist);
                    fc.audioService.refreshPlaylist();
                }
            }
            // Called outside the null check, so the progress indicator is cleared even when no
            // playlist came back.
            fc.hideProgress();
        }
        else if (!"com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStatus = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // valueOf throws for an unknown status name; of the known statuses only
                // ERROR_EXPANDING changes anything.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorStatus);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                    {
                        fc.hideProgress();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }
}
