/*
 * On binding, stores the AudioService in the Radio93727, updates the now-playing display and
 * reconciles the screen's playlist with the one the service holds. If the service has no playlist
 * or an empty one, the screen's playlist is handed to it. If the two match, the screen adopts the
 * service's instance and pushes it into the list adapter. Both of these branches refresh the
 * service playlist and turn off auto-resume, and a requested selection restore runs afterwards.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnectionB implements ServiceConnection {

	final Radio93727 radio;
	
    RadioPlayerConnectionB(Radio93727 container) {
		radio = container;
	}

	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioService = (AudioService)binder.getService();
        // The flag is set before the display update so the update sees the service as bound.
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // The progress timer starts only when the service is paused on this screen's playlist.
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist())) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
            	radio.progressTimer.start();
            }
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist serverPlaylist = radio.audioService.getPlaylist();
            // An empty service playlist is handled the same as a missing one.
            if ((serverPlaylist == null) || (serverPlaylist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            } else {
                // A service playlist that does not match is left alone and the screen keeps its
                // own instance.
                if (radio.playlist.matches(serverPlaylist)) {
                    // After this the screen and the service refer to the same playlist object.
                    radio.playlist = serverPlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);
                    
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serverPlaylist);
                    }
                }
            }
            // Cleared after use so one request triggers one restore.
            if (radio.restoreSelection) {
            	radio.updateListView(radio.getListView());
            	radio.restoreSelection = false;
            }
		}
	}

	@Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is reset; the audioService reference stays set.
        radio.serviceBound = false;
    }

}
