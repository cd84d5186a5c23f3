/*
 * Handles the playlist manager service's broadcasts for the Radio93707 screen. A loaded or
 * expanded playlist is fetched from Radio93707_PlaylistManager's static current playlist. It is
 * then installed as the activity's playlist with repeat off and the previous shuffle mode, synced
 * into the audio service and shown in the list. A not-loaded result falls back to expanding from
 * resources, and an expanded result or an expansion error hides the refresh spinner. The handler
 * writes the activity's package-private fields directly.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93707$PlaylistManagerReceiver extends
		BroadcastReceiver {
	final Radio93707 activity;

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before the playlist field is replaced. It is true when the service has no
			// playlist, or plays one matching the activity's old playlist; in that case the new
			// playlist is pushed to the service below.
			boolean wasPlaying = (this.activity.audioService != null)
					&& ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService
							.getPlaylist().matches(this.activity.playlist)));

			// Repeat is reset to OFF on every load. Shuffle is read before the swap: from the old
			// playlist, else from the service, else SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shuffleMode = this.activity.getShuffleMode();
			Playlist newPlaylist = Radio93707_PlaylistManager
					.getCurrentPlaylist();

			// A null current playlist leaves the activity, the service and the list untouched.
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(shuffleMode);

				// syncServicePlaylist runs after the field is replaced, so inside it the
				// activity's playlist is already the new one.
				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity
						.refreshListAdapter(this.activity.getListView());
				// The loaded playlist is written back through the manager's SAVE action. The
				// expanded branch skips this because expandPlaylist's EXPAND request already sets
				// SAVE_AFTER_EXPANDING.
				this.activity.savePlaylist();

				// setPlaylist and refreshPlaylist run again after syncServicePlaylist, which may
				// have returned early without touching the service.
				if (wasPlaying) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}

				this.activity.updateNowPlaying();

				// If the service is paused on this playlist, playbackTimer is restarted, as the
				// Paused state broadcast would do.
				if ((this.activity.audioService != null)
						&& (this.activity.isPlayingPlaylist())) {
					if (this.activity.audioService.getState() == PlaybackState.Paused) {
						if (this.activity.playbackTimer != null) {
							this.activity.playbackTimer.start();
						}
					}
				}
			}
		} else {
			if ("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved playlist could be loaded, so the activity builds one through the EXPAND
				// action.
				this.activity.expandPlaylist();
			} else {
				if ("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
						.equals(action)) {
					boolean wasPlaying = (this.activity.audioService != null)
							&& ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService
									.getPlaylist().matches(this.activity.playlist)));

					RepeatMode repeatMode = RepeatMode.OFF;
					PlaylistMode shuffleMode = this.activity.getShuffleMode();
					final Playlist newPlaylist = Radio93707_PlaylistManager
							.getCurrentPlaylist();

					if (newPlaylist != null) {
						this.activity.playlist = newPlaylist;
						this.activity.playlist.setRepeatMode(repeatMode);
						this.activity.playlist.setPlaylistMode(shuffleMode);

						this.activity.syncServicePlaylist(this.activity.playlist);

						this.activity
								.refreshListAdapter(this.activity.getListView());

						if (wasPlaying) {
							this.activity.audioService
									.setPlaylist(this.activity.playlist);
							this.activity.audioService.refreshPlaylist();
						}
					}

					// The spinner is hidden even when no playlist was returned.
					this.activity.hideRefreshProgress();
				} else {
					if ("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.PLAYLIST_SAVED"
							.equals(action)) {
					} else if ("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.ERROR"
							.equals(action)) {
						String statusName = intent
								.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
						// STATUS must name a PlaylistStatus constant when present. Only
						// ERROR_EXPANDING hides the spinner; other error statuses leave it
						// showing.
						if (statusName != null) {
							PlaylistStatus status = PlaylistStatus
									.valueOf(statusName);
							switch (status) {
							case ERROR_EXPANDING:
								this.activity.hideRefreshProgress();
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
	}

	public Radio93707$PlaylistManagerReceiver(Radio93707 activity) {
		this.activity = activity;
	}
}
