/*
 * Reacts to the playlist manager's broadcasts by installing a loaded or expanded playlist in the
 * activity, falling back to expansion when loading fails, and ending the refresh progress when
 * expansion finishes or fails. The new playlist is not carried in the intent; it is read from the
 * static Radio93640_PlaylistManager.getCurrentPlaylist(), so the manager must store it there
 * before broadcasting. A loaded playlist is saved again, while an expanded one is not saved here.
 * SAVED broadcasts are received and ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93640$PlaylistManagerReceiver extends BroadcastReceiver 
{
	final Radio93640 activity;
    
    public Radio93640$PlaylistManagerReceiver(Radio93640 activity2) {
		super();
		this.activity = activity2;
	}

	public void onReceive(Context context, Intent intent) 
    {
		String action = intent.getAction();
		
		// update is computed before activity.playlist is replaced. It is true when the service has
		// no playlist or its playlist matches the old activity playlist, so the service follows
		// the new list only if it held this playlist or none.
		if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean update = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Repeat mode is reset to OFF on every load. getPlaylistMode still reads the playlist
			// being replaced, so the shuffle setting carries over.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist readPlaylist = Radio93640_PlaylistManager.getCurrentPlaylist();
			
			if (readPlaylist != null) {
				activity.playlist = readPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist may already hand the new playlist to the service with its
				// current track kept; the update step below repeats the hand-over in the matching
				// case.
				activity.syncServicePlaylist(activity.playlist);
				
		    	activity.updateListAdapter(activity.getListView());
		    	activity.savePlaylist();
			    if (update) {
			    	activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
			    }
			
		    	activity.refreshPlaybackUi();
		    	// A paused service holding this playlist gets its timer restarted, matching what
		    	// the Paused state broadcast does.
		    	if (activity.audioService != null && activity.isServicePlaying() && activity.audioService.getState() == PlaybackState.Paused) {
		    		if (activity.playbackTimer != null) {
		    			activity.playbackTimer.start();
		    		}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load rebuilds the playlist from the resource arrays; the manager answers
			// later with PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean update = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Radio93640_PlaylistManager.getCurrentPlaylist();
			
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
		    	activity.updateListAdapter(activity.getListView());
			    if (update) {
			    	activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
			    }
			}
			// The progress is hidden even when no expanded playlist could be read, so the refresh
			// indicator does not keep running.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistState = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			
			if (playlistState != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(playlistState);
				
				switch (status) {
				// Only an expansion error ends the refresh progress; every other status leaves the
				// screen as it is.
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
