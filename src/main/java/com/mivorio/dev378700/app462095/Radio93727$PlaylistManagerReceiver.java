package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. Loaded and expanded playlists replace
 * activity.playlist and are merged into the service; a missing saved file triggers an expansion.
 */
public class Radio93727$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93727 activity;

    public Radio93727$PlaylistManagerReceiver(Radio93727 radio) {
        super();
        
        activity = radio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Obtain the existing playlist
			Playlist currentPlaylist;
	        if (activity.audioService != null) {
	        	currentPlaylist = activity.audioService.getPlaylist();
	        }
	        else {
	        	currentPlaylist = null;
	        }

			// Only hand the new playlist to a connected service that has no
			// playlist or is playing this one.
			boolean startPlaying = activity.audioService != null
					&& (currentPlaylist == null || currentPlaylist.matches(activity.playlist));
			
			// Obtain the saved mode and repeat values
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			
			Playlist playlist = Radio93727_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				// Merge first, then the list update, so updateListView sees the service already
				// holding the new playlist.
				activity.mergePlaylist(activity.playlist);
	        	activity.updateListView(activity.getListView());
				
				// Save the playlist to the same file
	        	activity.savePlaylist();
				
				// If this is done AFTER the list has been set then the audio service
				// playlist will be updated with this new playlist and allow it to
				// continue playing.
				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

	        	// Initialize the now playing area
				activity.updateNowPlaying();
				
		        // If the audio service is paused then the progress timer
		        // should be running.
		        if (activity.audioService != null && activity.isPlayingThisPlaylist()
		        		&& activity.audioService.getState() == PlaybackState.Paused) {
		        	activity.startProgressTimer();
		        }
			}
		}
		else if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expand the playlist from the assets
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Only hand the new playlist to a connected service that has no
			// playlist or is playing this one.
			Playlist currentPlaylist;
	        if (activity.audioService != null) {
	        	currentPlaylist = activity.audioService.getPlaylist();
	        }
	        else {
	        	currentPlaylist = null;
	        }
			boolean startPlaying = activity.audioService != null
					&& (currentPlaylist == null || currentPlaylist.matches(activity.playlist));
			
			// Obtain the saved mode and repeat values
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			
			Playlist playlist = Radio93727_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				activity.mergePlaylist(activity.playlist);
	        	activity.updateListView(activity.getListView());
	        	
				// If this is done AFTER the list has been set then the audio service
				// playlist will be updated with this new playlist and allow it to
				// continue playing.
				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
	        
	        // The spinner is hidden even when the manager returned no playlist.
	        activity.hideRefreshing();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// The playlist was successfully saved, nothing to do here
		}
		else if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.ERROR".equals(action)) {
			String extra = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (extra != null) {
				// valueOf throws if the STATUS extra is not a PlaylistStatus name. Only
				// ERROR_EXPANDING changes the UI, by ending the refresh spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(extra);
				switch (status) {
				case ERROR_EXPANDING:
					// Hide the refresh item
					activity.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
