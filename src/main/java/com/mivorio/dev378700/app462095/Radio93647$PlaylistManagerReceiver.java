/*
 * Reacts to the playlist manager service's broadcasts for the radio screen. The loaded and
 * expanded results both take the playlist the manager published as current, give it the default
 * repeat mode and the screen's playlist mode, install it through applyPlaylist and bindList, and
 * pass it to the audio service when that service had no playlist or was on the old one. A failed
 * load falls back to expanding from resources, and both an expansion result and an expansion error
 * end the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93647$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93647 radio;

	public Radio93647$PlaylistManagerReceiver(Radio93647 activity) {
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced below, because it compares the service's
			// playlist with the old one; computed afterwards it would test the new playlist
			// instead.
			final boolean replacingPlaylist = (radio.audioService != null &&
					(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));
			RepeatMode repeatMode = Radio93647.getDefaultRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio93647_PlaylistManager.getCurrentPlaylist();
			// When the manager has published no playlist, nothing is installed and the screen
			// keeps what it had.
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio93647.applyPlaylist(radio, radio.playlist);
				Radio93647.bindList(radio, radio.getListView());
				// Only the load path saves here; expansion asks the manager to save through the
				// SAVE_AFTER_EXPANDING extra set in expandPlaylist.
				radio.savePlaylist();
				if (replacingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				Radio93647.isSeekable();
				Radio93647.showsElapsedTime();
				radio.updateNowPlaying();
				// If the service is paused on this playlist, the timer is started here just as a
				// Paused broadcast would start it.
				if (radio.audioService != null && radio.isPlayingThisPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					Radio93647.startProgressTimer(radio);
				}
				Radio93647.usesAudioCache();
			}
		}
		else if ("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean replacingPlaylist = (radio.audioService != null &&
					(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));
			RepeatMode repeatMode = Radio93647.getDefaultRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio93647_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio93647.applyPlaylist(radio, radio.playlist);
				Radio93647.bindList(radio, radio.getListView());
				if (replacingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				Radio93647.usesAudioCache();
			}
			// Runs even when no playlist was published, so this broadcast always ends the spinner.
			radio.stopRefreshProgress();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// do nothing; playlist already saved
		}
		else if ("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING stops the spinner, and other errors leave it running.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						radio.stopRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
