/*
 * Installs playlists produced by Radio93682_PlaylistManager into the activity. The loaded and
 * expanded actions both take the manager's static current playlist, force repeat off, keep the
 * activity's playlist mode, attach it to the audio service and rebuild the list. A load also saves
 * the playlist and restarts the paused blink. A failed load starts an expansion, and a finished or
 * failed expansion hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93682$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93682 activity;
	
	public Radio93682$PlaylistManagerReceiver(Radio93682 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or its playlist matches the old one, so only a service that was idle or already on
			// this list receives the new playlist here.
			boolean wasPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so getPlaylistMode still sees the old playlist and its mode
			// carries over to the new one.
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio93682_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity untouched; in this branch nothing else
			// happens.
			if (playlist != null) {
				activity.playlist = playlist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(playlistMode);
	    	    Radio93682.attachPlaylist(activity, activity.playlist);
	    	    activity.updateListView(activity.getListView());
	        	// Only the load path saves here, because the expand request itself asks the
	        	// manager to save after expanding.
	        	activity.savePlaylist();
	        	if (wasPlaying) {
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refreshPlaylist();
	    		}
	        	activity.updateProgress();
	        	// updateProgress does not start the blink, so a paused track restarts it here
	        	// after the list is reattached.
	        	if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
	        		activity.startProgressTimer();
	        	}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist to load, the activity expands one from its resource arrays,
			// which ends in a PLAYLIST_EXPANDED or ERROR broadcast.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio93682_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(playlistMode);
	        	Radio93682.attachPlaylist(activity, activity.playlist);
	    	    activity.updateListView(activity.getListView());
	        	if (wasPlaying) {
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refreshPlaylist();
	    		}
			}
		    // Runs even when no playlist came back, so the spinner shown by expandPlaylist is
		    // cleared in either case.
		    activity.hideProgressAction();
        } else if ("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.ERROR".equals(action)) {
        	final String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");

			if (status != null) {
        		// valueOf throws on a status name outside PlaylistStatus; only ERROR_EXPANDING
        		// hides the spinner, and other error statuses are ignored.
        		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
	    		switch (playlistStatus) {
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
