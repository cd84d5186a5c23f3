/*
 * Reacts to the playlist manager service's results for the owning activity. A loaded or expanded
 * playlist is read from Radio93638_PlaylistManager's static current playlist, not from the intent.
 * It replaces the owner's playlist with repeat off and the activity's playlist mode, is synced to
 * the audio service, and is redisplayed. A failed load falls back to expanding the playlist from
 * resources. Expansion finishing, either successfully or with ERROR_EXPANDING, hides the refresh
 * spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93638$PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio93638 owner;
        
        public Radio93638$PlaylistManagerReceiver(Radio93638 i_owner) {
            owner = i_owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is computed before owner.playlist is replaced, so it compares the service
                // against the old playlist. It is also true when the service holds no playlist,
                // and false while no service is bound.
                boolean wasPlayingThisPlaylist
                = owner.audioService != null
                && (owner.audioService.getPlaylist() == null
                || owner.audioService.getPlaylist().matches(
                    owner.playlist
                ));

                // Repeat is reset to OFF on every load, whatever REPEAT_MODE setRepeatMode saved.
                // getPlaylistMode still reads the old playlist at this point, or the service, or
                // falls back to SEQUENTIAL.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = owner.getPlaylistMode();
                    
                Playlist playlist
                = Radio93638_PlaylistManager.getCurrentPlaylist();
                
                // A null current playlist skips the whole update, leaving the old list and
                // playback UI as they were.
                if (playlist != null) {
                    owner.playlist = playlist;
		    		owner.playlist.setRepeatMode(repeatMode);
		    		owner.playlist.setPlaylistMode(playlistMode);

                    // syncPlaylists carries the service's current index and state onto the new
                    // playlist and hands it to any bound service.
                    Radio93638.syncPlaylists
                    (
                        owner,
                        owner.playlist
                    );

                    Radio93638.refreshListView(owner, owner.getListView());
                    // Saving sends the playlist back to the manager under the same JSON file name
                    // that loadPlaylist reads.
                    owner.savePlaylist();
                    
                    // This re-hands the new playlist to the service only when the service was on
                    // the old one or had none, as decided before the replacement.
                    if (wasPlayingThisPlaylist) {
                        owner.audioService.setPlaylist(owner.playlist);
                        owner.audioService.refreshPlaylist();
                    }
        		
                    owner.updatePlaybackUi();

                    // This mirrors what a Paused state broadcast does in the audio receiver,
                    // restarting the repeating task for a service that is already paused on this
                    // playlist.
                    if (owner.audioService != null && owner.isPlayingThisPlaylist())
                    { 
                        if (owner.audioService.getState() == PlaybackState.Paused)
                            if (owner.seekUpdater != null)
                                owner.seekUpdater.start();
                    }
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expanding rebuilds the playlist from the resource arrays, and its
				// PLAYLIST_EXPANDED result comes back through this same receiver.
				owner.expandPlaylist();
            } else if ("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // This is the same before-replacement check as in the loaded branch. Unlike that
                // branch, this one does not save, because the expand request asks the manager to
                // save after expanding, and it does not call updatePlaybackUi.
                boolean wasPlayingThisPlaylist
                = owner.audioService != null
                && (owner.audioService.getPlaylist() == null
                || owner.audioService.getPlaylist().matches(
                    owner.playlist
                ));

                final RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = owner.getPlaylistMode();
                final Playlist playlist
                = Radio93638_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    owner.playlist = playlist;
            		owner.playlist.setRepeatMode(repeatMode);
            		owner.playlist.setPlaylistMode(playlistMode);
           	        Radio93638.syncPlaylists(owner, owner.playlist);
                    Radio93638.refreshListView(owner, owner.getListView());
                    
                    if (wasPlayingThisPlaylist) {
                        owner.audioService.setPlaylist(owner.playlist);
                        owner.audioService.refreshPlaylist();
                    }
                }

                // The spinner is hidden even when no playlist came back, so a finished expansion
                // always ends the progress display.
                owner.hideRefreshProgress();
            } else if ("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
                if (stateString != null) {
                    // valueOf throws on a status name it does not know. Only ERROR_EXPANDING
                    // clears the spinner; any other error status leaves it showing.
                    PlaylistStatus status = PlaylistStatus.valueOf(stateString);
                    switch (status) {
                    case ERROR_EXPANDING:
                        owner.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
