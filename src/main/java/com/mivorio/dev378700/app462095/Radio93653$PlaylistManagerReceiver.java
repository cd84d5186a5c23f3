/*
 * Applies playlist manager broadcasts to the radio activity. A loaded or expanded result is
 * fetched from Radio93653_PlaylistManager.getCurrentPlaylist and given repeat mode OFF and the
 * activity's current playlist mode. It is then swapped into the activity, synced to the audio
 * service and shown in the list. A loaded result is also saved back and refreshes the playback
 * display. A load miss starts an expansion, and an expansion or an expansion error hides the
 * refresh progress indicator.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
	 * Receives new results from a playlist expansion.
	 */
	public class Radio93653$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio93653 radioActivity;

		public Radio93653$PlaylistManagerReceiver(Radio93653 activity) {
			super();
			this.radioActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			boolean availablePlayer;
			String statusName;
			PlaylistStatus status;
			Playlist newPlaylist;

			if ("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// the service takes the new playlist when it has none or has the one shown here
				availablePlayer = this.radioActivity.audioService != null;
				if (availablePlayer && (this.radioActivity.audioService.getPlaylist() != null)) {
					availablePlayer = this.radioActivity.audioService.getPlaylist().matches(this.radioActivity.playlist);
				}
				RepeatMode repeat = Radio93653.defaultRepeatMode();
				// Read before the swap, so the new playlist inherits the mode of the old playlist,
				// or of the service when there is none, or SEQUENTIAL when neither exists.
				PlaylistMode mode = this.radioActivity.getPlaylistMode();
				newPlaylist = Radio93653_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					this.radioActivity.playlist = newPlaylist;
					this.radioActivity.playlist.setRepeatMode(repeat);
					this.radioActivity.playlist.setPlaylistMode(mode);
					// syncPlaylist may already give the service this playlist with its current
					// track and state carried over; the direct hand-over below still runs whenever
					// availablePlayer is true.
					Radio93653.syncPlaylist(this.radioActivity, this.radioActivity.playlist);
					Radio93653.refreshListAdapter(this.radioActivity, this.radioActivity.getListView());
					// Only the loaded branch saves here; expansion asks the manager to save
					// through SAVE_AFTER_EXPANDING in expandPlaylist.
					this.radioActivity.savePlaylist();
					if (availablePlayer) {
						this.radioActivity.audioService.setPlaylist(this.radioActivity.playlist);
						this.radioActivity.audioService.refreshPlaylist();
					}
					Radio93653.showsArtwork();
					Radio93653.showsElapsedTime();
					// show the time and what the player is playing
					this.radioActivity.refreshPlaybackUi();
					// A paused service playing this playlist needs the progress timer started
					// again, since refreshPlaybackUi does not start it.
					if (this.radioActivity.audioService != null && this.radioActivity.isPlayingThisPlaylist()) {
						if (this.radioActivity.audioService.getState() == PlaybackState.Paused) {
							Radio93653.startProgressTimer(this.radioActivity);
						}
					}
					Radio93653.showsCacheStatus();
				}
			}
			else if ("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				this.radioActivity.expandPlaylist();
			}
			else if ("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// the service takes the new playlist when it has none or has the one shown here
				availablePlayer = this.radioActivity.audioService != null;
				if (availablePlayer && this.radioActivity.audioService.getPlaylist() != null) {
					availablePlayer = this.radioActivity.audioService.getPlaylist().matches(this.radioActivity.playlist);
				}
				RepeatMode repeat = Radio93653.defaultRepeatMode();
				PlaylistMode mode = this.radioActivity.getPlaylistMode();
				newPlaylist = Radio93653_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					this.radioActivity.playlist = newPlaylist;
					this.radioActivity.playlist.setRepeatMode(repeat);
					this.radioActivity.playlist.setPlaylistMode(mode);
					Radio93653.syncPlaylist(this.radioActivity, this.radioActivity.playlist);
					Radio93653.refreshListAdapter(this.radioActivity, this.radioActivity.getListView());
					if (availablePlayer) {
						this.radioActivity.audioService.setPlaylist(this.radioActivity.playlist);
						this.radioActivity.audioService.refreshPlaylist();
					}
					Radio93653.showsCacheStatus();
				}
				// Hidden even when no playlist came back, so the indicator started by
				// expandPlaylist ends after every expansion broadcast.
				this.radioActivity.hideRefreshProgress();
			}
			else if ("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// no action taken
			}
			else if ("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.ERROR".equals(action)) {
				statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// The STATUS extra must be a PlaylistStatus constant name or valueOf throws;
					// only ERROR_EXPANDING changes anything, by ending the refresh indicator.
					status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						this.radioActivity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
