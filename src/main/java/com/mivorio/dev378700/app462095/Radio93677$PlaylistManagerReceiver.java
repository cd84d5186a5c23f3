/*
 * Reacts to the broadcasts of the Radio93677_PlaylistManager service on behalf of the activity. A
 * loaded or expanded playlist is taken from the manager's static current-playlist slot, given
 * repeat off and the current shuffle mode, bound to the list, and pushed to the audio service when
 * the service has no playlist or holds a matching one. A load that found nothing falls back to
 * expanding from resources. After an expansion, or an error while expanding, the refresh spinner
 * is hidden.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93677$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio93677 activity;

	public Radio93677$PlaylistManagerReceiver(final Radio93677 activity)
	{
		this.activity = activity;
	}

	@Override 
	public void onReceive(Context context, Intent intent)
	{
		final AudioService audioService;
		final boolean applicable;
		
		final Radio93677 activity = this.activity;
		final String action = intent.getAction();
		if("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			audioService = activity.audioService;
			
			// Evaluated before activity.playlist is replaced, so the match is tested against the
			// playlist the screen showed before this broadcast.
			applicable = (audioService != null) &&
										((audioService.getPlaylist() == null)
										|| (audioService.getPlaylist().matches(activity.playlist)));
			
			// Repeat is always forced off here. The shuffle mode is read before the swap, so it
			// comes from the previous activity playlist, then the service, then sequential.
			final RepeatMode loop = RepeatMode.OFF;
			final PlaylistMode shuffle = activity.getPlaylistMode();
			final Playlist manager = Radio93677_PlaylistManager
											.getCurrentPlaylist();
			// When the manager holds no playlist the broadcast changes nothing.
			if(manager != null)
			{
				activity.playlist = manager;
				activity.playlist.setRepeatMode(loop);
				activity.playlist.setPlaylistMode(shuffle);
				
				// applyPlaylist gives the service the new list while keeping its current track.
				// restoreListState then rebinds the adapter, restores the scroll position and may
				// auto-play on first creation.
				activity.applyPlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				
				// Hands the list just loaded back to the manager to be written to the playlist
				// file.
				activity.savePlaylist();
				
				if(applicable)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				final RepeatingTask progressTicker = activity.progressTicker;
				activity.updateNowPlayingUi();
				// Restarts the ticker when the new list arrives while this playlist is already
				// paused, as the Paused branch of the audio receiver does.
				if(activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused)
				{
					if(progressTicker != null)
					{
						progressTicker.start();
					}
				}
			}
		}
		else if("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// expandPlaylist asks the manager to rebuild the list from resources and shows the
			// spinner until an EXPANDED or ERROR broadcast arrives.
			activity.expandPlaylist();
		}
		else if("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			audioService = activity.audioService;
			applicable = (audioService != null) &&
										((audioService.getPlaylist() == null)
										|| (audioService.getPlaylist().matches(activity.playlist)));
			
			final RepeatMode loop = RepeatMode.OFF;
			final PlaylistMode shuffle = activity.getPlaylistMode();
			final Playlist manager = Radio93677_PlaylistManager
											.getCurrentPlaylist();
			if(manager != null)
			{
				activity.playlist = manager;
				activity.playlist.setRepeatMode(loop);
				activity.playlist.setPlaylistMode(shuffle);
				
				activity.applyPlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				
				if(applicable)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved.
		}
		else if("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if(statusText != null)
			{
				// valueOf throws if the status is not an exact PlaylistStatus name; only
				// ERROR_EXPANDING changes the screen.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch(status)
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
						break;
					}
					
					default:
						break;
				}
			}
		}
		
	}
}
