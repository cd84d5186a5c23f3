/*
 * Handles results from the playlist manager service. A loaded or expanded playlist is read back
 * from Radio93690_PlaylistManager's shared current playlist, given repeat mode OFF and the
 * activity's playlist mode, synced into the audio service and shown in the list. A failed load
 * falls back to expanding the playlist from resources. An expansion result or an expanding error
 * hides the refresh progress. thisPlaylist is computed before activity.playlist is replaced, so it
 * compares the service with the playlist being discarded.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93690$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio93690 activity;

	public Radio93690$PlaylistManagerReceiver(Radio93690 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// A service with no playlist counts as a match; a missing service does not. This must
			// run before the assignment below, or it would compare against the new playlist.
			boolean thisPlaylist = 
				(activity.audioService != null && 
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF;
	        PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio93690_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist carries the service's current track index into the new
				// object when the service was on a matching playlist.
				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				// Only the loaded branch saves here. For expansion, expandPlaylist already passes
				// SAVE_AFTER_EXPANDING to the manager.
				activity.savePlaylist();
					
				if (thisPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.refreshPlaybackUi();
				
				// Rechecked after the swap: if the service now holds the new playlist and is
				// paused, the paused-state updater is restarted.
				if (activity.audioService != null && activity.isPlayingThisPlaylist())
				{
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Paused)
					{
						activity.startSeekUpdater();
					}
				}
			}
		}
		else if ("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Falls back to expandPlaylist, which shows progress until PLAYLIST_EXPANDED or an
			// ERROR carrying ERROR_EXPANDING arrives here.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean thisPlaylist = 
				(activity.audioService != null && 
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF;
	        PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio93690_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
					
				if (thisPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Progress is hidden even when the manager has no current playlist, so the spinner
			// never stays on after an expansion reply.
			activity.hideProgress();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			
		}
		else if ("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// valueOf throws if the status name is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING has an effect: it stops the spinner started by expandPlaylist.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
