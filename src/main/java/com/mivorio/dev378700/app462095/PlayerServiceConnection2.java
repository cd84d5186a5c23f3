package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, adopts the playback service and aligns its playlist with this screen's.
 */
final class PlayerServiceConnection2 implements ServiceConnection {
    PlayerServiceConnection2(Radio93704 player) {
        this.radio = player;
    }

    @Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.isServiceBound = true;
        // Timers stop before the UI update so a stale tick cannot overwrite it.
        Radio93704.cancelTimeUpdates();
        radio.updatePlaybackUi();
        // A paused service on this screen's playlist resumes on reconnect.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio93704.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
        	Playlist currentPlaylist = radio.audioService.getPlaylist();
	        // An empty service playlist takes this screen's playlist and pending start position.
	        if (currentPlaylist == null || currentPlaylist.size() == 0) {
	            radio.audioService.setPlaylist(radio.playlist);
	            radio.audioService.preparePlaylist();
	            radio.audioService.setStartPosition(Radio93704.getPendingPosition());
	        } else if (radio.playlist.isEquivalent(currentPlaylist)) {
	        	radio.playlist = currentPlaylist;
	            radio.audioService.preparePlaylist();
	            radio.audioService.setStartPosition(Radio93704.getPendingPosition());
	            Radio93704.getPendingPosition();
                PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(currentPlaylist);
                }
	        }
	        Radio93704.getPendingPosition();
        	// Only the first load restores list state and loads the playlist.
        	if (radio.firstLoad) {
            	Radio93704.restoreListState(radio);
                Radio93704.loadInitialPlaylist(radio);
            }
        }        
    }

    @Override
	public final void onServiceDisconnected(ComponentName className) {
    	radio.isServiceBound = false;
    }

    final Radio93704 radio;
}
