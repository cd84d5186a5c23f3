/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is read
 * from the manager's static current-playlist slot and replaces the activity's playlist. It then
 * gets the current repeat and playlist modes, is synced into the audio service and is redisplayed.
 * A failed load starts an expansion, and both the end of an expansion and an expansion error hide
 * the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Radio93702$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio93702 radio;
	
	public Radio93702$PlaylistManagerReceiver(Radio93702 aRadio) {
		super();
		radio = aRadio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean audioIsPlaying = true;
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// audioIsPlaying becomes false when there is no service, or when the service holds a
			// non-null playlist that doesn't match; a service with no playlist keeps it true. A
			// null service always forces false, so the later service calls never run on null.
			if (radio.audioService == null || radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
				audioIsPlaying = false;
			}
			// These objects are parceled,
			// so the playlist variables must be updated
			RepeatMode repeatMode = Radio93702.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist thePlaylist = Radio93702_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's playlist, the list and the service
			// unchanged.
			if (thePlaylist != null) {
				radio.playlist = thePlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				// Only this loaded path sends a save request; the expanded path below does not.
				radio.savePlaylist();
				if (audioIsPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				Radio93702.usesSeekBar();
				Radio93702.showsElapsedTime();
		        radio.updateNowPlaying();
	            // A paused service on this playlist restarts the progress task, as the audio
	            // receiver does for Paused.
	            if (radio.audioService != null &&
	            		radio.isPlayingThisPlaylist() &&
	            		radio.audioService.getState() == PlaybackState.Paused) {
		            radio.startProgressTimer();
				}
	            Radio93702.isAudioCacheEnabled();
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expanding the playlist from the resource arrays.
            radio.expandPlaylist();
		} else if ("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (radio.audioService == null || radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
				audioIsPlaying = false;
			}
			// These objects are parceled,
			// so the playlist variables must be updated
			RepeatMode repeatMode = Radio93702.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist thePlaylist = Radio93702_PlaylistManager.getCurrentPlaylist();
			if (thePlaylist != null) {
				radio.playlist = thePlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if (audioIsPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				Radio93702.isAudioCacheEnabled();
			}
			// This runs even when no playlist arrived, so the spinner clears after every expansion
			// broadcast.
			radio.hideRefreshProgress();
		} else if (!"com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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
