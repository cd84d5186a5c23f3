/*
 * Connects Radio93692 to the playback service. On connect it stores the service, marks it bound
 * and refreshes the playback UI, then reconciles playlists. A non-empty service playlist that
 * matches the activity's replaces the activity's instance. When the service holds no playlist or
 * an empty one, the activity's list is pushed to it instead. On the first connect while
 * initialLoad is set, track 0 starts if the service is idle, or active with another list.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
	final Radio93692 radio;
	
	AudioServiceConnection4(Radio93692 radio) {
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
		this.radio.bound = true;
		this.radio.updatePlaybackUi();
		if (this.radio.audioService != null) {
			// Only the Paused state starts the seek updater here.
			if (this.radio.isPlaybackActive()) {
		    	PlaybackState state = this.radio.audioService.getState();
		    	if (state == PlaybackState.Paused) {
		    		this.radio.startSeekUpdater();
		    	}
			}
		}
		if ((this.radio.playlist != null) && 
			(this.radio.audioService != null)) {
			Playlist playlist = this.radio.audioService.getPlaylist();
			// A non-empty service playlist that does not match is left alone, and neither list
			// replaces the other.
			if ((playlist != null) && 
				(playlist.size() != 0)) {
			    if (this.radio.playlist.matches(playlist)) {
			    	this.radio.playlist = playlist;
			    	this.radio.audioService.refreshPlaylist();
			    	this.radio.audioService.setAutoResume(false);
			    	PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
			    	if (adapter != null) {
			    		adapter.setPlaylist(playlist);
			    	}
			    }
			} else {
		    	this.radio.audioService.setPlaylist(this.radio.playlist);
		    	this.radio.audioService.refreshPlaylist();
		    	this.radio.audioService.setAutoResume(false);
			}
			// initialLoad is cleared after the check, so the auto-play decision happens once even
			// if the service reconnects.
			if (this.radio.initialLoad) {
				if (this.radio.audioService.isIdle() || (this.radio.audioService.isActive() && ! this.radio.playlist.matches(this.radio.audioService.getPlaylist()))) {
					this.radio.playTrackAt(0);
				}
				this.radio.initialLoad = false;
			}
		}
	}
	
	/**
	 * Only the bound flag drops; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.bound = false;
	}
};
