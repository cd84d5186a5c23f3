/*
 * Applies playlist-manager broadcasts to the activity. On a loaded or expanded playlist it takes
 * the manager's static current playlist, forces repeat to OFF, keeps the activity's playlist mode,
 * syncs it with the service and redraws the list. A failed load starts an expansion instead, and
 * an expansion error only hides the refresh progress. The decision whether to hand the playlist to
 * the service is taken before the activity's playlist is replaced, so it compares the service
 * against the old playlist.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93723$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93723 activity;

	public Radio93723$PlaylistManagerReceiver(Radio93723 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String serviceAction = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(serviceAction) == true) {
			// The service gets the new playlist only if it has none or is playing the old activity
			// playlist, so a different playlist it is playing is left alone.
			boolean syncPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
					.getPlaylist().matches(activity.playlist)) ? true : false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The playlist travels through the manager's static slot, not the intent; a null
			// result leaves the activity untouched.
			Playlist p = Radio93723_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncPlaylist copies the service's current index and state into the new playlist
				// before it is shown and saved.
				Radio93723.syncPlaylist(activity, activity.playlist);
				activity.updateList(activity.getListView());
				// Only the loaded branch saves; expanded playlists were already asked to be saved
				// by expandPlaylist through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (syncPlaylist == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateNowPlaying();
				// Starts the timer when the service is paused on this playlist, as the Paused
				// state broadcast would.
				if ((activity.audioService != null)
						&& (activity.isPlayingPlaylist() == true)
						&& (activity.audioService.getState() == PlaybackState.Paused)) {
					if (activity.seekTimer != null) {
						activity.seekTimer.start();
					}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(serviceAction) == true) {
			// The playlist couldn't be loaded, so expand it.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(serviceAction) == true) {
			boolean syncPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
					.getPlaylist().matches(activity.playlist)) ? true : false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist p = Radio93723_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio93723.syncPlaylist(activity, activity.playlist);
				activity.updateList(activity.getListView());
				if (syncPlaylist == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Progress is hidden whether or not a playlist was available.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(serviceAction) == true) {
		} else if ("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.ERROR".equals(serviceAction) == true) {
			String text = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (text != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING changes anything.
				PlaylistStatus status = PlaylistStatus.valueOf(text);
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
