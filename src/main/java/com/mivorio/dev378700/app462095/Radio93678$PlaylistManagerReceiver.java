/*
 * Applies the playlist manager service's broadcasts to the owning activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets the activity's shuffle mode with repeat off,
 * takes over the audio service's current track and state, and is shown in the list. A failed load
 * starts an expansion, and a finished or failed expansion clears the refresh progress indicator.
 * The new playlist comes from the manager's static current-playlist holder rather than from the
 * intent, and a null holder leaves everything unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93678$PlaylistManagerReceiver
		extends BroadcastReceiver

{

	final Radio93678 activity;

	public Radio93678$PlaylistManagerReceiver(Radio93678 activity) {
		super();
		
        this.activity = activity;
	}	

	@Override
	public void onReceive(Context context, Intent intent) {
		// resetPlayer stays true only when a service exists and either holds no playlist or holds
		// one matching the activity's previous playlist. Only then is the service pointed at the
		// new playlist below, so true here also guarantees audioService is non-null.
		boolean resetPlayer = true;
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The check uses the activity's playlist before it is replaced. If the service is
			// playing some other playlist, resetPlayer turns false and this load leaves the
			// service alone; restoreServicePlaylist also returns early in that case.
			if (activity.audioService == null || (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
				resetPlayer = false;
			}

			// Stop/repeat modes
			RepeatMode repeatMode = RepeatMode.OFF;

			// Shuffle/sequential modes
			PlaylistMode shuffle = activity.getPlaylistMode();

			// The manager hands the result over through its static holder; null means nothing was
			// loaded and the screen is left as it was.
			Playlist newPlaylist = Radio93678_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffle);

				// Carry the service's current track and state over to the loaded playlist
				activity.restoreServicePlaylist(activity.playlist);

				// Update the list view with the loaded playlist
				activity.updateListAdapter(activity.getListView());

				// Writes the loaded playlist back through the manager, which also resets the
				// manager's holder to this playlist.
				activity.savePlaylist();

				if (resetPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.updatePlaybackUi();
				// If the service is paused on this playlist, the repeating time task is restarted,
				// as the audio receiver does for a Paused state.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.timeUpdater != null) {
						activity.timeUpdater.start();
					}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The playlist couldn't be loaded, so we need to expand it now.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same rule as for a loaded playlist: decided against the previous playlist, before it
			// is replaced.
			if (activity.audioService == null || (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
				resetPlayer = false;
			}

			// Stop/repeat modes
			RepeatMode repeatMode = RepeatMode.OFF;

			// Shuffle/sequential modes
			PlaylistMode shuffle = activity.getPlaylistMode();

			Playlist newPlaylist = Radio93678_PlaylistManager.getCurrentPlaylist();
			// Unlike the load branch this does not call savePlaylist, because expandPlaylist
			// already asks the manager to save after expanding.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffle);

				// Carry the service's current track and state over to the expanded playlist
				activity.restoreServicePlaylist(activity.playlist);

				// Update the list view with the expanded playlist
				activity.updateListAdapter(activity.getListView());

				if (resetPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Reset any refresh indicator
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The status arrives as an enum name. An unknown name returns without action, and of
			// the known statuses only ERROR_EXPANDING has an effect here: it clears the refresh
			// indicator.
			String statusString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// Parse the status
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusString);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				case ERROR_EXPANDING:
					// Clean up
					activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
