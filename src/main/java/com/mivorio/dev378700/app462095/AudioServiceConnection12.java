/*
 * Connects the Radio93738 screen to the playback service. On connect it stores the service, marks
 * it bound, refreshes the playback UI and reconciles the screen's playlist with the one the
 * service holds. On disconnect it only clears serviceBound. The reconciliation does one of two
 * things: it pushes the screen's playlist into a service that has none, or it adopts the service's
 * own instance when the two match, so the screen and the service then share one Playlist object.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection12 implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The binder must be a ServiceBinder; any other binder type makes this cast throw
        // ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        

        this.radio.refreshPlaybackUi();
        
        if(this.radio.audioService != null) {
	        // Auto-resume if playback is currently paused
	        if(
	        	this.radio.isPlayingThisPlaylist() && 
	        	this.radio.audioService.getState() == PlaybackState.Paused
	        ) {
	        	this.radio.progressTimer.start();
	        }
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
	        Playlist servicePlaylist = this.radio.audioService.getPlaylist();
	        
	        // A null or empty service playlist means the service has nothing loaded, so it takes
	        // the screen's playlist. Auto-resume is switched off in both branches that touch the
	        // service playlist.
	        if(servicePlaylist == null || servicePlaylist.size() == 0) {
	        	this.radio.audioService.setPlaylist(this.radio.playlist);
	        	this.radio.audioService.refreshPlaylist();	        	
	        	
	        	this.radio.audioService.setAutoResume(false);
	        } else {
	        
		        if(this.radio.playlist.matches(servicePlaylist)) {
		        	
		        	// Taking the service's instance, and giving it to the adapter, keeps the list
		        	// and the service reading the same object. A service playlist that does not
		        	// match is left as it is.
		        	this.radio.playlist = servicePlaylist;
		        	this.radio.audioService.refreshPlaylist();

		        	this.radio.audioService.setAutoResume(false);
		        	
		        	final PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();     		
		        	if(adapter != null) {
		        		adapter.setPlaylist(servicePlaylist);
		        	}
		        }
	        }
	        // The deferred list refresh runs only after the playlist is reconciled, so the list is
	        // rebuilt from the final playlist; clearing the flag makes it fire once.
	        if(this.radio.needsPlaylistSync) {
	        	this.radio.refreshList(this.radio.getListView());
	        	this.radio.needsPlaylistSync = false;
	        }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
    
    // Fields

	final Radio93738 radio;
    
    AudioServiceConnection12(final Radio93738 radio)
    {
    	this.radio = radio;
    }
}
