/*
 * Reacts to the playlist manager's broadcasts for the Radio93735 activity. When a playlist has
 * been loaded or expanded, it takes the manager's current playlist, applies the activity's shuffle
 * mode with repeat turned off, passes it to the audio service and redraws the list. A failed load
 * starts an expansion, and an expansion error hides the refresh spinner. Whether the service was
 * already on this playlist is worked out before activity.playlist is replaced, because afterwards
 * the comparison would be made against the new object.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93735$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93735 activity;

	public Radio93735$PlaylistManagerReceiver(Radio93735 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean onCurrentPlaylist;
			if (activity.audioService == null) {
				onCurrentPlaylist = false;
			} else if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
				onCurrentPlaylist = true;
			} else {
				onCurrentPlaylist = false;
			}
			// The mode must be read before activity.playlist is replaced, since
			// currentPlaylistMode takes it from that field.
			PlaylistMode mode = activity.currentPlaylistMode();
			Playlist playlist = Radio93735_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				// Repeat is forced OFF on every loaded playlist, whatever mode was stored.
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only a load triggers a save here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (activity.audioService != null && onCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshNowPlaying();
				// If the service is paused on this playlist, the ticker is restarted, as the
				// Paused state broadcast would do.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.ticker != null) {
							activity.ticker.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A load that fails falls back to rebuilding the playlist from the resource arrays
			// through expandPlaylist.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean onCurrentPlaylist;
			if (activity.audioService == null) {
				onCurrentPlaylist = false;
			} else if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
				onCurrentPlaylist = true;
			} else {
				onCurrentPlaylist = false;
			}
			PlaylistMode mode = activity.currentPlaylistMode();
			Playlist playlist = Radio93735_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (activity.audioService != null && onCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager has no current playlist, so a failed
			// expansion never leaves it running.
			activity.hideRefreshSpinner();
		} else if ("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
				// triggers any action.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshSpinner();
							break;
						default:
							break;
				}
			}
		}
	}
}
