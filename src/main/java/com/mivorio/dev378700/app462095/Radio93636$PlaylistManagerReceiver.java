package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlists that the playlist manager loads or expands, and hides the refresh spinner
 * when a run ends.
 */
public class Radio93636$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio93636 activity;
	
	/**
	 * Creates a receiver bound to the given activity.
	 */
	public Radio93636$PlaylistManagerReceiver(Radio93636 activity) {
		this.activity = activity;
	}
	
	/**
	 * Handles playlist manager broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Check if the service uses this playlist
        	boolean playing = this.activity.audioService != null
    			&& (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
        	
        	//  Get the repeat mode and playlist mode
    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlaylistMode playlistMode = this.activity.getPlaylistMode();
    		
    		// Get a reference to the playlist
    		Playlist playlistReference = Radio93636_PlaylistManager.getCurrentPlaylist();
    		if (playlistReference != null) {
    			this.activity.playlist = playlistReference;
    			this.activity.playlist.setRepeatMode(repeatMode);
    			this.activity.playlist.setPlaylistMode(playlistMode);
    			
    			// Update playlist and audio service
    			this.activity.multiPlaylistConditional(this.activity.playlist);
    			
    			// Update the UI
    			this.activity.refreshList(this.activity.getListView());
    			
    			// Re-save the playlist to persist repeat and pl mode choices
    			this.activity.savePlaylist();
    			
    			// Hand the new playlist to the audio service if it uses this playlist
    			if (playing) {
    				this.activity.audioService.setPlaylist(this.activity.playlist);
    				this.activity.audioService.refreshPlaylist();
    			}
    			
    			// Update UI
    			this.activity.updatePlaybackUi();
    			if (this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist()) {
        			if (this.activity.audioService.getState() == PlaybackState.Paused) {
        				// Blink the timer
        				this.activity.startProgressTicker();
        			}
    			}
    		}
        }
        else if ("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// Expand and refresh the playlist
        	this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	// Check if the service uses this playlist
        	boolean playing = this.activity.audioService != null
    			&& (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));

        	// Get the repeat mode and playlist mode
    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlaylistMode playlistMode = this.activity.getPlaylistMode();
    		
    		// Get a reference to the playlist
    		Playlist playlistReference = Radio93636_PlaylistManager.getCurrentPlaylist();
    		if (playlistReference != null) {
    			this.activity.playlist = playlistReference;
    			this.activity.playlist.setRepeatMode(repeatMode);
    			this.activity.playlist.setPlaylistMode(playlistMode);
    			
    			// Update playlist and audio service
    			this.activity.multiPlaylistConditional(this.activity.playlist);
    			
    			// Update the UI
    			this.activity.refreshList(this.activity.getListView());
    			
    			// Hand the new playlist to the audio service if it uses this playlist
    			if (playing) {
    				this.activity.audioService.setPlaylist(this.activity.playlist);
    				this.activity.audioService.refreshPlaylist();
    			}
    		}
    		
    		// Remove the progress indicator
			this.activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String playlistStatusString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
        	if (playlistStatusString != null) {
            	// valueOf throws on an unknown status name; only a null status is skipped.
            	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
            	switch (playlistStatus) {
            	case ERROR_EXPANDING:
            		// Remove the progress indicator
        			this.activity.hideRefreshProgress();
        			break;
				default:
					break;
            	}
        	}
        }
	}
}
