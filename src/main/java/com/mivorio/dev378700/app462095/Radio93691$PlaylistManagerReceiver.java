/*
 * Applies results from the playlist manager service to the Radio93691 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both read the playlist the manager published through
 * Radio93691_PlaylistManager.getCurrentPlaylist, force repeat off, keep the current shuffle mode,
 * pass the list to the audio service and rebuild the list view; only LOADED also saves it and
 * refreshes the now-playing display. PLAYLIST_NOT_LOADED starts an expansion whose EXPANDED
 * broadcast comes back here, and an ERROR carrying status ERROR_EXPANDING hides the refresh
 * spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93691$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93691 activity;

	public Radio93691$PlaylistManagerReceiver(Radio93691 radio93691)
	{
		activity = radio93691;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Decided before activity.playlist is replaced: updateService stays true only when the
			// service exists and either has no playlist or holds one matching the old activity
			// playlist, so a service playing a different list keeps it.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
				updateService = false;
			// Repeat is reset to OFF on every load, while shuffle mode is carried over via
			// getPlaylistMode from the current playlist, the service, or the SEQUENTIAL default.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio93691_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist carries the service's current track and playback state onto
				// the new list when the service's list matches it, before the list view is rebuilt
				// around it.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// The loaded playlist is written back through the manager's SAVE action; the
				// EXPANDED branch below skips this step.
				activity.savePlaylist();
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateNowPlaying();
				// updateNowPlaying only sets the text and buttons, so the paused time blink has to
				// be restarted here when the service is paused on this playlist.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
					activity.startTimeBlink();
			}
		} else
		if ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else
		if ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
				updateService = false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio93691_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner started by expandPlaylist is hidden even when no playlist was published.
			activity.hideRefreshProgress();
		} else
		if (!"com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Reached only for ERROR, since PLAYLIST_SAVED is excluded above and so takes no
			// action.
			String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws on a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect, ending the refresh spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
				switch (playlistStatus)
				{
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
