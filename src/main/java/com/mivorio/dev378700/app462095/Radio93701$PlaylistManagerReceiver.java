/*
 * Applies the playlist manager service's results to the radio activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the activity's playlist
 * mode with repeat off. It is then handed to the audio service and shown in the list. A failed
 * load asks for an expansion instead. The end of an expansion, or an expansion error, hides the
 * refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93701$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93701 radio;

	public Radio93701$PlaylistManagerReceiver(Radio93701 param) {
		radio = param;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced, so it compares against the old
			// playlist; it is also true when the service holds no playlist yet.
			boolean isPlayingPlaylist = radio.audioService != null && 
					(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so the mode of the previous playlist (or else the service's,
			// or else SEQUENTIAL) carries over to the new one.
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist pl = Radio93701_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				radio.playlist = pl;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				
				radio.syncServicePlaylist(radio.playlist);
				
				// Update view
				radio.refreshList(radio.getListView());

				// Only the loaded path writes the playlist back here; the expand request sent by
				// expandPlaylist already asks for a save after expanding.
				radio.savePlaylist();
				
				if (isPlayingPlaylist) {
					// Sync player
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				
				// Update controls
				radio.updateNowPlaying();

				// Restarts the timer when the service is paused on this playlist, matching what
				// the state receiver does for a Paused broadcast.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.positionTimer != null) {
						radio.positionTimer.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With nothing loaded, expandPlaylist starts the manager's expand action and shows the
			// refresh spinner.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingPlaylist = radio.audioService != null && 
					(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist pl = Radio93701_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				radio.playlist = pl;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				
				radio.syncServicePlaylist(radio.playlist);
				
				// Update view
				radio.refreshList(radio.getListView());
				// Sync player
				if (isPlayingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// Runs even when no playlist was handed over, so the spinner does not stay up after an
			// expansion broadcast.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status name with no PlaylistStatus constant; of all the
				// statuses, only ERROR_EXPANDING changes the screen.
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps) {
				case ERROR_EXPANDING :
					radio.hideRefreshProgress();
					break;
				default :
					break;
				}
			}
		}
	}
}
