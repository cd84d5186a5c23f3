/*
 * Applies the results of the playlist manager service to Radio93683. For a loaded or expanded
 * playlist it takes the manager's current playlist and reapplies the default repeat mode and the
 * activity's playlist mode. It then syncs the playlist into the audio service, refreshes the list
 * and hands it over if the service was already on this playlist. A failed load triggers an
 * expansion, and an expansion error hides the progress indicator.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93683$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93683 activity;
	public Radio93683$PlaylistManagerReceiver(Radio93683 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service with the
			// old list; a service with no playlist counts as playing this one.
			boolean isPlayingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = Radio93683.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loaded = Radio93683_PlaylistManager.getCurrentPlaylist();
			// A null result from the manager leaves the current playlist and views unchanged.
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio93683.syncServicePlaylist(activity, activity.playlist);
				Radio93683.refreshListFor(activity, activity.getListView());
				// A loaded playlist is written back through the manager; the expanded branch skips
				// this because its expand request already asks for saving after expansion.
				activity.savePlaylist();
				if (isPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Radio93683.showsSeekBar();
				Radio93683.showsElapsedTime();
				activity.updateNowPlaying();
				// Restarts the blinking time display when playback of this playlist is paused.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					Radio93683.startBlinking(activity);
				}
				Radio93683.usesAudioCache();
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, it is rebuilt from the resources by an
			// expand request.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = Radio93683.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expanded = Radio93683_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio93683.syncServicePlaylist(activity, activity.playlist);
				Radio93683.refreshListFor(activity, activity.getListView());
				if (isPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Radio93683.usesAudioCache();
			}
			// Hides the spinner started by expandPlaylist whether or not a playlist came back.
			activity.hideProgressIndicator();
		} else if ("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (error != null) {
				// valueOf throws if the status extra names no PlaylistStatus constant; only
				// ERROR_EXPANDING stops the progress indicator.
				PlaylistStatus expansionStatus = PlaylistStatus.valueOf(error);
				switch (expansionStatus) {
					case ERROR_EXPANDING: {
						activity.hideProgressIndicator();
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
}
