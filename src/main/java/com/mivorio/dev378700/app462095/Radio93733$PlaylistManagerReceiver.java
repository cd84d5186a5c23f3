/*
 * Reacts to broadcasts from Radio93733_PlaylistManager, which loads, expands and saves the
 * activity's playlist in the background and hands over the result through its static
 * getCurrentPlaylist. A loaded or expanded playlist replaces the activity's playlist, gets repeat
 * mode OFF and the current playlist mode, is pushed to the service and shown in the list; a loaded
 * one is also saved again. When loading fails the activity falls back to expanding. The expanded
 * branch and an ERROR_EXPANDING status hide the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93733$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio93733 radio;

	public Radio93733$PlaylistManagerReceiver(Radio93733 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context c, Intent intent) {

		String action = intent.getAction();
		
		if ("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// the playlist doesn't need to be expanded, it was saved already
			boolean serviceUsingPlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));

			// serviceUsingPlaylist, computed just above, is captured before radio.playlist is
			// replaced, so it compares the service with the old list; it is true when the service
			// has no playlist or one matching that list.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist loadedPlaylist = Radio93733_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// updateServicePlaylist can return early without handing over the list, so the
				// block below still sets it when the service was on the old list or had none.
				radio.updateServicePlaylist(radio.playlist);

				radio.updateListView(radio.getListView());

				// The loaded playlist is written back through the manager right away.
				radio.savePlaylist();

				if (serviceUsingPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

				// update the play/pause buttons
				radio.updateNowPlaying();

				// A paused service on this playlist restarts the blinking time, as a Paused state
				// broadcast would.
				if (radio.audioService != null && radio.isServicePlayingPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startBlinking();
				}
            }
		} else if ("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// load it the normal way
			radio.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			// Same capture as in the loaded branch, taken before radio.playlist changes.
			boolean serviceUsingPlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist expandedPlaylist = Radio93733_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.updateServicePlaylist(radio.playlist);

				radio.updateListView(radio.getListView());

				if (serviceUsingPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

			}

			// expanding is finished, hide the progress
        	radio.hideRefreshProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// let the playlist manager handle it
		} else if ("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has an
			// effect, hiding the spinner that expandPlaylist showed.
			String errorCode = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (errorCode != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorCode);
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
