/*
 * Reacts to the playlist manager service's results on behalf of the activity. A load or an
 * expansion installs the manager's current playlist on the activity with repeat off and the
 * activity's shuffle mode, hands it to the audio service and redraws the list; a failed load
 * starts an expansion instead. Expansion results and expansion errors also hide the refresh
 * spinner that expandPlaylist shows.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93637$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio93637 activity;
	
	public Radio93637$PlaylistManagerReceiver(Radio93637 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final Radio93637 activity = this.activity;
			String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Checked before the activity's playlist is replaced, so it asks whether the
				// service holds nothing or the previous playlist; only then is the service
				// switched to the new one.
				boolean updateAudioService = false;
				if (activity.audioService != null) {
					if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
						updateAudioService = true;
					}
				}
				// Repeat is reset to OFF on every newly delivered playlist, while shuffle carries
				// over from the old playlist or the service.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = Radio93637_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					
					// Syncing runs before the list refresh, so the service's now-playing index is
					// copied into the new playlist first; a loaded playlist is then saved back
					// through the manager.
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.savePlaylist();
					if (updateAudioService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.refreshPlaybackUi();

					// After a reload while paused, the repeating task used during pause is
					// restarted, because no new Paused broadcast will arrive to start it.
					if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressUpdater != null) {
							activity.progressUpdater.start();
						}
					}
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved copy could be used, so the playlist is rebuilt from resources.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updateAudioService = false;
				if (activity.audioService != null) {
					if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) {
						updateAudioService = true;
					}
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = Radio93637_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					if (updateAudioService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				// Runs whether or not a playlist came back, so the spinner does not stay up after
				// an expansion result.
				activity.hideProgressAction();
			} else if ("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do once the playlist is saved
			} else if ("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// valueOf throws on a status name that matches no constant; only
					// ERROR_EXPANDING has an effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
					}
				}

			}
	}
}
