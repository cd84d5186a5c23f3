/*
 * Links the Radio93732 activity to the bound AudioService. When the binder arrives, it stores the
 * service, refreshes the now-playing display, and restarts the progress updater if the service is
 * paused on this playlist. It then brings the activity's playlist and the service's playlist into
 * line. Every later step reads the audioService field assigned first.
 */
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
		// The cast assumes the binder is a ServiceBinder; any other binder throws
		// ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if (radio.audioService != null &&
		    radio.isServicePlayingPlaylist() &&
		    radio.audioService.getState() == PlaybackState.Paused) {
			radio.progressUpdater.start();
		}		
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist playlist = radio.audioService.getPlaylist();
			// A null or zero-length service playlist is handled the same way. The service takes
			// the activity's playlist and auto-resume is switched off.
			if (playlist == null || playlist.size() == 0) {
				// Empty service playlist, set it to current playlist
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			} else if (radio.playlist.matches(playlist)) {
				// Different service playlist, switch activity to it
				radio.playlist = playlist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);	
				}
			}
			// initialLoad delays the first list refresh until the service is bound. It is cleared
			// right after, so the refresh runs once per time the flag is set.
			if (radio.initialLoad) {
				radio.refreshList(radio.getListView());
				radio.initialLoad = false;	
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only serviceBound is reset; the audioService reference is kept.
		radio.serviceBound = false;
	}
}
