package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the playlist manager service
public class Radio93717$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio93717 activity;

	public Radio93717$PlaylistManagerReceiver(Radio93717 activity) {
		this.activity = activity; // Remember the activity instance
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced; a service with no playlist also counts as
			// playing this list.
			boolean bPlayingThisList = (activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

			// Repeat and shuffle modes for the new playlist
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = activity.getPlaylistMode();

			Playlist lastPlaylist = Radio93717_PlaylistManager.getCurrentPlaylist();
			if (lastPlaylist != null) {
				activity.playlist = lastPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playMode);

				// Copy the track state across from the audio service
				activity.syncWithServicePlaylist(activity.playlist);

				// Reflect any changes in the playlist
				activity.updateListAdapter(activity.getListView());

				// Always save the playlist after loading it
				activity.savePlaylist();

				// Hand the new playlist to the player if it was playing this list before
				if (bPlayingThisList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.refreshNowPlaying();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressUpdater != null) {
							activity.progressUpdater.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist was usable, so it is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean bPlayingThisList = (activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

			// Repeat and shuffle modes for the new playlist
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = activity.getPlaylistMode();

			Playlist lastPlaylist = Radio93717_PlaylistManager.getCurrentPlaylist();
			if (lastPlaylist != null) {
				activity.playlist = lastPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playMode);

				// Copy the track state across from the audio service
				activity.syncWithServicePlaylist(activity.playlist);

				// Reflect any changes in the playlist
				activity.updateListAdapter(activity.getListView());

				// Hand the new playlist to the player if it was playing this list before
				if (bPlayingThisList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Hide the refreshing progress indicator
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Do nothing
		} else if ("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Check the status to determine what the message meant, if anything
			String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if STATUS holds a name that is not a PlaylistStatus.
				PlaylistStatus sc = PlaylistStatus.valueOf(status);
				switch (sc) {
				case ERROR_EXPANDING:
					// Hide the refreshing progress indicator
					activity.hideRefreshProgress();
					break;
				default:
					// Do nothing
					break;
				}
			}
		}
	}
}
