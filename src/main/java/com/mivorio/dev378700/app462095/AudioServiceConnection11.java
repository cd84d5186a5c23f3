/*
 * Links the Radio93730 activity to the bound AudioService. When the binder arrives, it stores the
 * service, refreshes the playback UI, and restarts the progress ticker if this playlist's track is
 * paused. It then brings the activity's playlist and the service's playlist into line. The ticker
 * and playlist steps read the audioService field assigned first, so that assignment must stay at
 * the top.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/* 
 * ServiceConnection for communicating with service
 */
final class AudioServiceConnection11 implements ServiceConnection {
	final Radio93730 radio;
	
	AudioServiceConnection11(Radio93730 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast assumes the binder is a ServiceBinder; any other binder throws
		// ClassCastException here.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceConnected = true;
		radio.refreshPlaybackUi();
		if (radio.audioService != null &&
		    radio.isPlayingThisPlaylist() &&
		    radio.audioService.getState() == PlaybackState.Paused) {
			radio.progressTicker.start();
		}		
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist playlist = radio.audioService.getPlaylist();
			// A null or zero-length service playlist is treated alike. The service adopts the
			// activity's playlist with auto-resume turned off.
			if (playlist == null || playlist.size() == 0) {
				// Empty service playlist, set it to current playlist
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			} else if (radio.playlist.matches(playlist)) {
				// Different service playlist, switch activity to it
				radio.playlist = playlist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);	
				}
			}
			// needsPlaylistSync holds back a list rebuild until the service is bound. Clearing it
			// right after the rebuild means the rebuild runs once each time the flag is raised.
			if (radio.needsPlaylistSync) {
				radio.updateListAdapter(radio.getListView());
				radio.needsPlaylistSync = false;	
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds its last reference.
		radio.serviceConnected = false;
	}
}
