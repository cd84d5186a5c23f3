package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/* 
 * ServiceConnection for communicating with service
 */
final class AudioServiceConnectionB implements ServiceConnection {
	final Radio93732 radio;
	
	AudioServiceConnectionB(Radio93732 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is cast to ServiceBinder; another binder type throws.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		Radio93732.resetPlaybackState();
		radio.updateNowPlaying();
		// Paused state is restored only if the service is playing this activity's playlist.
		if (radio.audioService != null &&
		    radio.isServicePlayingPlaylist() &&
		    radio.audioService.getState() == PlaybackState.Paused) {
			Radio93732.restorePausedState(radio);
		}		
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist playlist = radio.audioService.getPlaylist();
			// A null or empty service playlist is replaced with the activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				// Empty service playlist, set it to current playlist
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setCurrentTrackKey(Radio93732.currentTrackKey());
			} else if (radio.playlist.isDifferent(playlist)) {
				// Different service playlist, switch activity to it
				radio.playlist = playlist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setCurrentTrackKey(Radio93732.currentTrackKey());
				Radio93732.currentTrackKey();
				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);	
				}
			}
			Radio93732.currentTrackKey();
			// Sync runs only on the initial load, after the playlist has been settled.
			if (radio.initialLoad) {
				Radio93732.syncPlaylist(radio);
				Radio93732.restoreListOffset(radio);	
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
