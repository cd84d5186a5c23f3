/*
 * Applies the playlist manager service's replies to the radio activity. For a loaded or expanded
 * result, the playlist is read from the manager's static current playlist, not from the broadcast.
 * It then gets repeat OFF and the activity's shuffle mode, is synchronised with the audio service
 * and is bound to the list. A loaded playlist is also saved again. When no saved playlist could be
 * loaded, an expansion is started instead. The expansion reply, or an expansion error, hides the
 * refresh progress view.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93726$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93726 radio;
	public Radio93726$PlaylistManagerReceiver(Radio93726 radio) {
		super();
		this.radio = radio;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// listIsPlaying is computed before radio.playlist is replaced. It is true when the service
		// is bound and either has no playlist or holds one matching the old list, and only then is
		// the service pointed at the new list.
		if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Update the list display
			boolean listIsPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loadedPlaylist = Radio93726_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's playlist, list and service untouched.
            if (loadedPlaylist != null) {
            	// Set up the playlist
            	radio.playlist = loadedPlaylist;
                // Apply our preferred repeat and shuffle modes
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // This runs after radio.playlist already refers to the new list. The
                // isSameInstance test inside syncServicePlaylist therefore compares the service's
                // list with the new list, not the old one.
                radio.syncServicePlaylist(radio.playlist);
                
				radio.updateListAdapter(radio.getListView());

				// Save the loaded playlist
    			radio.savePlaylist();
    	        
                // Setting the service's playlist again repeats what syncServicePlaylist already
                // did when the service had a matching list. It also covers the case where the
                // service had no list at all.
                if (listIsPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updatePlaybackUi();

                // If the service is paused on this list, the repeating task is restarted, the same
                // as a Paused state broadcast would do.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.seekUpdater != null) {
              			radio.seekUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No saved playlist was usable. expandPlaylist sends an EXPAND request to the manager
        	// and shows the refresh spinner.
        	radio.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Update the list display
			boolean listIsPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio93726_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
            	// Set up the playlist
            	radio.playlist = expandedPlaylist;
                // Apply our preferred repeat and shuffle modes
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);
                
				radio.updateListAdapter(radio.getListView());
	            
                if (listIsPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
			// The spinner is hidden even when the expanded playlist is null, so an expansion reply
			// always clears it.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Playlist saved - do nothing
		} else if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// The status extra must name a PlaylistStatus constant, or valueOf throws. Only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
					case ERROR_EXPANDING:
						// Stop the refresh progress action view
						radio.hideRefreshProgress();
						break;
				}
			}
		}
	}
}
