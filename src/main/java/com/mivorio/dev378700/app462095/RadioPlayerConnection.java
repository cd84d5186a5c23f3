/*
 * Links a Radio93682 to the audio service once it binds. It stores the service, refreshes
 * progress, restarts the progress timer when this playlist is paused, and reconciles the screen's
 * playlist with the service's. A matching nonempty service playlist is adopted by the screen. An
 * empty or missing one is replaced by the screen's.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection implements ServiceConnection {

	final Radio93682 radio;

	RadioPlayerConnection(Radio93682 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		
		// The progress display updates as soon as the service is available.
		radio.updateProgress();

		if (radio.audioService != null && radio.isPlayingThisPlaylist() && 
			radio.audioService.getState() == PlaybackState.Paused) {
			
			radio.startProgressTimer();
		}
		
		if (radio.playlist != null && radio.audioService != null) {
			
			Playlist p = radio.audioService.getPlaylist();

			// A nonempty service playlist that does not match leaves both sides unchanged.
			if (p != null && p.size() != 0) {
				
				// populate last playlist
				if (radio.playlist.matches(p)) {
					
					// The screen takes the service's instance, so both share one object.
					radio.playlist = p;
					
					radio.audioService.refreshPlaylist();
					radio.audioService.setAutoResume(false);
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					
					if (adapter != null) {
					
						adapter.setPlaylist(p);
					}
				}
			}
			else {
			
				// The service gets the screen's playlist when it has none or an empty one.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			}
			
			
			// firstCreate limits this list view refresh to the first connection.
			if (radio.firstCreate) {

				radio.updateListView(radio.getListView());
				radio.firstCreate = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		// Only the flag is cleared. audioService keeps its reference.
		radio.serviceBound = false;
	}
}
