/*
 * Receives the playback service binding for Radio93657. It refreshes the progress display and
 * restarts progressUpdater if the service is paused on this playlist. It then reconciles
 * playlists: a matching non-empty service playlist replaces the screen's own and is handed to the
 * adapter, while an empty or missing one is filled with the screen's playlist. Auto-resume is
 * disabled either way.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Bind to playback service
final class PlaybackServiceConnection93657 implements ServiceConnection {
	final Radio93657 radio;
	PlaybackServiceConnection93657(final Radio93657 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		radio.updateProgressDisplay();
		
		// Resume if the service is paused on this playlist.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && 
				radio.audioService.getState() == PlaybackState.Paused) {
			radio.progressUpdater.start();
		}
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist activePlaylist = radio.audioService.getPlaylist();
			if (!(activePlaylist == null || activePlaylist.size() == 0)) {
				// When the service holds a non-empty playlist that does not match, neither side is
				// changed.
				if (radio.playlist.matches(activePlaylist)) {
					radio.playlist = activePlaylist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setAutoResume(false);
					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) adapter.setPlaylist(activePlaylist);
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			}
			// The flag is reset after refreshList, so the initial load happens once, on the first
			// bind with a playlist.
			if (radio.needsInitialLoad) {
				radio.refreshList(radio.getListView());
				radio.needsInitialLoad = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// This clears only serviceBound and does not reset the audioService field.
		radio.serviceBound = false;
	}
}
