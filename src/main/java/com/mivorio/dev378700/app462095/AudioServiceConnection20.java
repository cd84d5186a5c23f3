package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service, then brings this screen and the service's playlist into agreement.
 */
final class AudioServiceConnection20 implements ServiceConnection {
	
	final Radio93676 radio;
	
	AudioServiceConnection20(final Radio93676 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Set up communication with the service. 
		AudioService player = (AudioService) ((ServiceBinder) service).getService();
		radio.audioService = player;
		radio.playerServiceBound = true;
		
		// Refresh state. 
		// The now-playing display is refreshed before any resume or playlist change.
		radio.refreshNowPlaying();
		
		// Resume playback if this playlist is paused. 
		if ((radio.audioService != null) && radio.isPlayingPlaylist() &&
				(radio.audioService.getState() == PlaybackState.Paused)) {
			radio.positionTimer.start();
		}
		
		// Check playlist data. 
		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist serviceplay = radio.audioService.getPlaylist();
			// The service has no playlist or an empty one, so this screen's playlist is handed
			// over and started.
			if ((serviceplay == null) || (serviceplay.size() == 0)) {
				// No playlist on service. Kick off playback now. 
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			} else if (radio.playlist.matches(serviceplay)) {
				// This playlist isn't on the player service. 
				radio.playlist = serviceplay;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
				
				// Make sure the list view references the audio service's playlist. 
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(serviceplay);
				}
			}

			// Restore the playlist, position and active item as needed. 
			// Saved state is restored only when the flag asks for it, and after the playlist
			// check.
			if (radio.needsPlaylistSync) {
				radio.refreshListAdapter(radio.getListView());
				radio.needsPlaylistSync = false;
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className) {
		// The audioService reference is kept, and only the bound flag is cleared.
		radio.playerServiceBound = false;
	}
}
