/*
 * Keeps the activity's playlist in step with the playlist manager service. On a loaded or expanded
 * result it takes the manager's current playlist, applies the default repeat mode and the
 * activity's playlist mode, hands the playlist to the audio service and redraws the list. A failed
 * load starts an expansion instead. Whether the service was using the old playlist is worked out
 * before activity.playlist is replaced, because the check compares against the old object. A
 * finished expansion and an ERROR_EXPANDING error both clear the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Class to receive PlaylistManager service broadcasts */
public class Radio93644$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio93644 activity;
	
	public Radio93644$PlaylistManagerReceiver(Radio93644 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// wasPlaying is true when the service is bound and either has no playlist or holds one
			// matching the activity's current playlist. It must be read before activity.playlist
			// is overwritten below.
			boolean wasPlaying = (activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().matches(activity.playlist)));
			
			RepeatMode repeatMode = Radio93644.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio93644_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves everything unchanged.
			if (playlist != null) {
				activity.playlist = playlist;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(playlistMode);
        		// updateServicePlaylist hands the playlist over unless the service holds an
        		// unrelated one. The wasPlaying step then repeats the handover for the case where
        		// the service was on the old playlist.
        		Radio93644.updateServicePlaylist(activity, activity.playlist);
        		Radio93644.refreshListFor(activity, activity.getListView());
				// The loaded playlist is written back through the manager. The expanded branch
				// skips this because expandPlaylist already asks the manager to save after
				// expanding.
				activity.savePlaylist();
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Radio93644.isSeekBarShown();
				Radio93644.isTimeShown();
				activity.updatePlaybackUi();
				// The refresh above does not cover blinking, so a paused service gets its blinking
				// time digits back here.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						Radio93644.startBlinking(activity);
					}
				}
				Radio93644.isCachingEnabled();
			}
		
		} else if ("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			// If playlist is not loaded, expand it
			activity.expandPlaylist();
			
		} else if ("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			// Same check as for a load, also read before activity.playlist is replaced.
			boolean wasPlaying = (activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().matches(activity.playlist)));
			
        	// Expanded
        	RepeatMode repeatMode = Radio93644.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio93644_PlaylistManager.getCurrentPlaylist();
        	if (playlist != null) {
				activity.playlist = playlist;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(playlistMode);
        		Radio93644.updateServicePlaylist(activity, activity.playlist);
        		Radio93644.refreshListFor(activity, activity.getListView());
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Radio93644.isCachingEnabled();
        	}
        	// Runs even when the manager has no playlist, so the spinner is always cleared once an
        	// expansion reports back.
        	activity.hideRefreshProgress();
        	
        } else if ("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
			// Playlist was saved
			
        } else if ("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String statusCode = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
	    	if (statusCode != null) {
		    	// The STATUS extra is the name of a PlaylistStatus, and valueOf throws for an
		    	// unknown name. Only ERROR_EXPANDING clears the spinner; every other error is
		    	// ignored.
		    	PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
		    	switch (status) {
		    	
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
