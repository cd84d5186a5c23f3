/*
 * Handles playlist-manager broadcasts for the radio activity. After a load or an expansion it
 * takes the manager's static current playlist, sets repeat to OFF and the activity's playlist mode
 * on it, hands it to the audio service and shows it in the list. A failed load starts an expansion
 * instead, and an expansion error hides the progress indicator. PLAYLIST_SAVED is matched but has
 * an empty branch.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93738$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93738 activity;

	public Radio93738$PlaylistManagerReceiver(final Radio93738 radio93738) {
		activity = radio93738;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is worked out before activity.playlist is replaced. Since && binds tighter than
			// ||, the result is false when there is no service or when the service has a non-null
			// playlist that does not match; a service with a null playlist counts as the same.
			boolean samePlaylist = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				samePlaylist = false;
			}

			// Repeat is set to OFF on every load, whatever repeat mode was saved in preferences.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Radio93738_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity, list and service unchanged.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				// Saving here also puts activity.playlist back into the manager's static slot,
				// because savePlaylist sets it before starting the SAVE request.
				activity.savePlaylist();

				// samePlaylist can only be true when audioService is non-null, so this dereference
				// relies on the check above.
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.refreshPlaybackUi();
				// refreshPlaybackUi does not start the repeating timer, so a service paused on
				// this playlist has it restarted here.
				if (activity.audioService != null
						&& activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no stored playlist could be loaded, the activity rebuilds it from its resource
			// arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean samePlaylist = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				samePlaylist = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Radio93738_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				// No save is started in this branch; expandPlaylist sends the EXPAND request with
				// SAVE_AFTER_EXPANDING set to true.
				activity.refreshList(activity.getListView());

				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// The spinner is hidden even when the manager had no current playlist.
			activity.hideProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.ERROR".equals(action)) {
			// An unknown status name ends handling. Of the known statuses, only ERROR_EXPANDING
			// has an effect: it hides the spinner.
			String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusName);
				} catch (IllegalArgumentException e) {
					return;
				}

				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
