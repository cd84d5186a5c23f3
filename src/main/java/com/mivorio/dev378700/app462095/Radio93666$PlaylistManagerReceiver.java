/*
 * Applies the playlist manager service's results to the Radio93666 activity. On a loaded or
 * expanded result the receiver reads no playlist from the intent; it fetches the playlist the
 * manager holds statically, adopts it as the activity's playlist with repeat off and the current
 * playlist mode, passes it to the audio service and rebinds the list. A not-loaded result falls
 * back to expanding the playlist from resources, whose expanded reply comes back here. An error
 * with status ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93666$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93666 activity;
	
	public Radio93666$PlaylistManagerReceiver(Radio93666 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced. The service's playlist is
			// switched over only if the service had none or its playlist matched the activity's
			// previous one, so playback of another playlist is left alone.
			boolean syncPlaylist = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
			activity.audioService.getPlaylist().matches(activity.playlist));
			// Repeat is reset to OFF on every load. The playlist mode comes from getPlaylistMode,
			// which at this point still reads the old playlist, then the service, then falls back
			// to SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist audioPlaylist = null;
			audioPlaylist = Radio93666_PlaylistManager.getCurrentPlaylist();
			if (audioPlaylist != null) {
				activity.playlist = audioPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only the load path saves the playlist back to file here. The expand path relies
				// on the SAVE_AFTER_EXPANDING extra that expandPlaylist sends to the manager.
				activity.savePlaylist();
				if (syncPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateNowPlaying();
				// If this playlist is playing but paused, the progress timer is started again, as
				// a Paused state broadcast would do.
				if (activity.audioService != null) {
					if (activity.isPlayingThisPlaylist() &&
							activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// On the not-loaded result the playlist is built by expansion instead; the reply
			// arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncPlaylist = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
			activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist audioPlaylist = null;
			audioPlaylist = Radio93666_PlaylistManager.getCurrentPlaylist();
			if (audioPlaylist != null) {
				activity.playlist = audioPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (syncPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager holds no playlist, so an empty result
			// never leaves it showing.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// No action required
		} else if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.ERROR".equals(action)) {
			// An unknown status name ends handling quietly. Only ERROR_EXPANDING has an effect: it
			// hides the spinner that expandPlaylist showed.
			PlaylistStatus status;
			String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				try {
					status = PlaylistStatus.valueOf(statusText);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
