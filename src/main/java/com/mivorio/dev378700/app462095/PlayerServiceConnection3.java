/*
 * Connects the Radio93735 screen to the playback service. On connect it stores the service, sets
 * bound, refreshes the now-playing display and aligns the screen's playlist with the service's
 * playlist. On disconnect it only clears bound. A service with no playlist receives the screen's
 * playlist; a matching one replaces the screen's instance, so both sides share one object.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        // The cast requires the binder to be a ServiceBinder; anything else throws
        // ClassCastException here.
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.bound = true;
        

        this.radio.refreshNowPlaying();
        
        if(this.radio.audioService != null) {
	        // Auto-resume if playback is currently paused
	        if(
	        	this.radio.isPlayingPlaylist() && 
	        	this.radio.audioService.getState() == PlaybackState.Paused
	        ) {
	        	this.radio.ticker.start();
	        }
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
	        Playlist servicePlaylist = this.radio.audioService.getPlaylist();
	        
	        // A null or empty service playlist is treated as nothing loaded, so the screen's
	        // playlist is pushed in. Auto-resume is disabled here and in the matching branch.
	        if(servicePlaylist == null || servicePlaylist.size() == 0) {
	        	this.radio.audioService.setPlaylist(this.radio.playlist);
	        	this.radio.audioService.refreshPlaylist();	        	
	        	
	        	this.radio.audioService.setAutoResume(false);
	        } else {
	        
		        if(this.radio.playlist.matches(servicePlaylist)) {
		        	
		        	// Adopting the service's object, including in the adapter, means later changes
		        	// made by the service show in the list. A playlist that does not match is left
		        	// untouched.
		        	this.radio.playlist = servicePlaylist;
		        	this.radio.audioService.refreshPlaylist();

		        	this.radio.audioService.setAutoResume(false);
		        	
		        	final PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();	     		
		        	if(adapter != null) {
		        		adapter.setPlaylist(servicePlaylist);
		        	}
		        }
	        }
	        // The pending list refresh runs after the playlist has been settled, and the flag is
	        // reset so the refresh happens only once.
	        if(this.radio.needsListRefresh) {
	        	this.radio.refreshList(this.radio.getListView());
	        	this.radio.needsListRefresh = false;
	        }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.bound = false;
    }
    
    // Fields

	final Radio93735 radio;
    
    PlayerServiceConnection3(final Radio93735 radio)
    {
    	this.radio = radio;
    }
}
