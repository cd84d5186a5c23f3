/*
 * Connects a Radio93642 to its AudioService: on connect it stores the service, sets
 * serviceConnected, updates the now-playing display and then reconciles the activity's playlist
 * with the one the service holds.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93721AudioServiceConnection implements ServiceConnection {
	
	private final Radio93642 radio;
	
	Radio93721AudioServiceConnection(Radio93642 radio) {
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// A binder that is not a ServiceBinder, or whose service is not an AudioService, throws
		// ClassCastException here.
		radio.audioService = (AudioService) ((ServiceBinder<?>) binder).getService();
		radio.serviceConnected = true;
		
		radio.updateNowPlaying();
		
		if (radio.audioService != null
				&& radio.isServicePlayingPlaylist()) {
	        // Paused playback of this playlist starts the progress timer once the service is bound.
	        if (radio.audioService.getState() == PlaybackState.Paused) {
	        	radio.progressTimer.start();
	        }
		}
        
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// A non-empty service playlist that matches replaces the activity's own and the
			// adapter is pointed at it, while a non-matching one leaves both untouched; a null or
			// empty one is replaced by the activity's playlist.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (radio.playlist.matches(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setAutoResume(false);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			}
			
			// The list adapter is rebuilt once, on the first connect where both the playlist and
			// the service exist.
			if (radio.firstLoad) {
    			radio.refreshListAdapter(radio.getListView());
    			radio.firstLoad = false;
    		}
        }
	}
	
	/**
	 * Only the flag is cleared; the audioService reference stays set.
	 */
	public final void onServiceDisconnected(ComponentName componentName) {
		radio.serviceConnected = false;
	}
}
