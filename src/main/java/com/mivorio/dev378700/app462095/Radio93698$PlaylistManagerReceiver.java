/*
 * Applies the playlist manager service's results to the Radio93698 screen. For a loaded or
 * expanded playlist it takes the manager's static current playlist, sets repeat to OFF and keeps
 * the screen's current order. It then syncs the playlist to the audio service and rebinds the
 * list. A failed load falls back to expanding from resources. A finished expansion, or an error
 * while expanding, hides the refresh spinner. replaceNow is computed before radio.playlist is
 * replaced, so it compares the service's queue with the screen's previous list.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93698$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio93698 radio;

	public Radio93698$PlaylistManagerReceiver(Radio93698 _radio) {
		radio = _radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93698.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when the service has no queue, or its queue matches the old screen playlist. In
			// that case the service also receives the replacement list directly.
			boolean replaceNow = 
					radio.audioService != null &&
					(radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// getPlaylistOrder still sees the old playlist here, so its shuffle or sequential
			// order carries over to the new list.
			PlaylistMode playlistMode = radio.getPlaylistOrder();
			Playlist list = Radio93698_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				radio.playlist = list;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				
				// A loaded list is sent back through the manager's SAVE action. The expanded
				// branch below skips this because expandPlaylist already asks for
				// SAVE_AFTER_EXPANDING.
				radio.savePlaylist();
				
				if (replaceNow) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updatePlaybackUi();
				
				boolean isPlayingFromPlaylist = radio.isPlayingFromPlaylist();
				// Matches the Paused case of the audio service receiver, so a paused player on
				// this list shows the same indicator after a reload.
				if (radio.audioService != null && isPlayingFromPlaylist) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
						if (radio.progressIndicator != null) {
							radio.progressIndicator.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable cached copy was loaded, so the list is rebuilt from the resource arrays.
			// expandPlaylist also shows the refresh spinner.
			radio.expandPlaylist();

		} else if ("com.mivorio.dev378700.app462095.Radio93698.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean replaceNow = 
					radio.audioService != null &&
					(radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistOrder();
			Playlist list = Radio93698_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				radio.playlist = list;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());				
				if (replaceNow) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// Runs even when getCurrentPlaylist returns null, so the spinner started by
			// expandPlaylist is always cleared.
			radio.hideRefreshProgress();
			
		} else if ("com.mivorio.dev378700.app462095.Radio93698.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev378700.app462095.Radio93698.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for an unrecognized status string. Only
				// ERROR_EXPANDING has an effect, which is to stop the refresh spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
