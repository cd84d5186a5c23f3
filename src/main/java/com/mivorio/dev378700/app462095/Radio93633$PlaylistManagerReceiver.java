package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the playlist manager has loaded or expanded to both the activity and the
 * service.
 */
public class Radio93633$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93633 activity;

	public Radio93633$PlaylistManagerReceiver(Radio93633 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old
			// playlist. A service without a playlist counts as playing it.
			boolean playingThisPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.matches(activity.playlist));
			// Repeat mode is reset to OFF on every load.
			RepeatMode selectedRepeatMode = RepeatMode.OFF;
			PlaylistMode selectedMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio93633_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				// Loaded playlists are saved again straight away, while expanded ones are saved by
				// the manager through SAVE_AFTER_EXPANDING.
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(selectedRepeatMode);
				activity.playlist.setPlaylistMode(selectedMode);
				//
				// If the audio service has a playlist, synchronize them.
				//
				Radio93633.syncServicePlaylist(activity, activity.playlist);
				//
				// Show the new list
				//
				activity.updateListAdapter(activity.getListView());
				//
				// Save the playlist
				//
				activity.savePlaylist();
				//
				// If the audio service is playing this playlist, hand it the
				// new one.
				//
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updatePlaybackUi();
				//
				// If the audio service is paused on the current playlist,
				// start the progress timer.
				//
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()) {
					PlaybackState state = activity.audioService.getState();
					// Restarts progressTimer for a paused service, as the audio service's Paused
					// broadcast does.
					if (state == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expand the playlist and either update the UI from the expanded
			// list or show an error
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingThisPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.matches(activity.playlist));
			RepeatMode selectedRepeatMode = RepeatMode.OFF;
			PlaylistMode selectedMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio93633_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(selectedRepeatMode);
				activity.playlist.setPlaylistMode(selectedMode);
				//
				// If the audio service has a playlist, synchronize them.
				//
				Radio93633.syncServicePlaylist(activity, activity.playlist);
				//
				// Show the new list
				//
				activity.updateListAdapter(activity.getListView());
				//
				// If the audio service is playing this playlist, hand it the
				// new one.
				//
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// A status name that is not a PlaylistStatus makes valueOf throw. Only
				// ERROR_EXPANDING hides the progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
