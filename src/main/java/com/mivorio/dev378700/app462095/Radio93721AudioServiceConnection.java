package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound audio service and syncs the playlist with it.
 */
final class Radio93721AudioServiceConnection implements ServiceConnection {
	
	private final Radio93721 radio;
	
	Radio93721AudioServiceConnection(Radio93721 radio) {
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The binder must be a ServiceBinder; any other type throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder<?>) binder).getService();
		radio.serviceBound = true;
		
		Radio93721.access$3700();
		
		radio.refreshPlaybackUi();
		
		if (radio.audioService != null
				&& radio.isServicePlayingPlaylist()) {
	        // Paused playback of this playlist calls access$6300 once the service is bound.
	        if (radio.audioService.getState() == PlaybackState.Paused) {
	        	Radio93721.access$6300(radio);
	        }
		}
        
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// A non-empty service playlist from the same source replaces the local one, so both
			// share one object.
			if (servicePlaylist != null && servicePlaylist.getCount() != 0) {
				if (radio.playlist.hasSameSource(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.notifyPlaylistChanged();
					radio.audioService.setClient(Radio93721.access$4400());
					Radio93721.access$4400();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// An empty or missing service playlist gets the local playlist instead.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.setClient(Radio93721.access$4400());
			}
			
			Radio93721.access$4400();
			
			// The first-load steps run only when both playlist and service are present.
			if (radio.firstLoad) {
    			Radio93721.access$6900(radio);
    			Radio93721.access$7000(radio);
    		}
        }
	}
	
	public final void onServiceDisconnected(ComponentName componentName) {
		radio.serviceBound = false;
	}
}
