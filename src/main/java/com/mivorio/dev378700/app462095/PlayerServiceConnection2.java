/*
 * Binds the Radio93704 screen to the audio service. On connect it stores the service and updates
 * the playback UI. It starts the position ticker for a paused playlist, then syncs the screen's
 * playlist with the service's. Disconnecting only clears isServiceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    PlayerServiceConnection2(Radio93704 player) {
        this.radio = player;
    }

    @Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder; any other type makes this cast throw
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.isServiceBound = true;
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.positionTicker.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
        	Playlist currentPlaylist = radio.audioService.getPlaylist();
	        // A missing or empty service playlist takes the screen's. A matching one replaces the
	        // screen's copy and is handed to the adapter, so all three share one instance. Both of
	        // these cases turn auto-resume off; a different playlist is left alone.
	        if (currentPlaylist == null || currentPlaylist.size() == 0) {
	            radio.audioService.setPlaylist(radio.playlist);
	            radio.audioService.refreshPlaylist();
	            radio.audioService.setAutoResume(false);
	        } else if (radio.playlist.matches(currentPlaylist)) {
	        	radio.playlist = currentPlaylist;
	            radio.audioService.refreshPlaylist();
	            radio.audioService.setAutoResume(false);
                PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(currentPlaylist);
                }
	        }
        	// firstLoad limits the list refresh to the first connect that has a playlist.
        	if (radio.firstLoad) {
            	radio.refreshList(radio.getListView());
                radio.firstLoad = false;
            }
        }        
    }

    @Override
	public final void onServiceDisconnected(ComponentName className) {
    	radio.isServiceBound = false;
    }

    final Radio93704 radio;
}
