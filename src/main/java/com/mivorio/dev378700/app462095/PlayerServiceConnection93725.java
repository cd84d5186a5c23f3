package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This service connection is for handling interactions with the audio playback
 * service.
 */
final class PlayerServiceConnection93725 implements ServiceConnection {
	/**
	 * The outer Radio instance.
	 */
	final Radio93725 radio;

	PlayerServiceConnection93725(Radio93725 radio) {
		this.radio = radio;
	}

	/**
	 * The binder must be a ServiceBinder. Any other binder makes this cast throw.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Get the binder from the service, which will then be used to retrieve
		// the service itself.
		ServiceBinder binder = (ServiceBinder) service;

		// The audio service that manages playback of the playlist.
		radio.audioService = (AudioService) binder.getService();

		// Flag indicating that the audio service is bound.
		radio.serviceBound = true;

		radio.updateNowPlaying();

		// If the audio service exists and the current playlist matches this
		// playlist, then resume the audio.
		if (radio.audioService != null && radio.isPlayingThisPlaylist()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			// Resuming happens only when the service is paused on this activity's playlist. A
			// stopped or playing service is left alone.
			radio.progressTimer.start();
		}

		// If there is a playlist, then update an existing playlist.
		if (radio.playlist != null && radio.audioService != null) {
			// Get the playlist the service currently holds.
			Playlist oldPlaylist = radio.audioService.getPlaylist();

			// A service with no playlist, or an empty one, takes this activity's playlist and its
			// auto advance setting.
			if (oldPlaylist == null || oldPlaylist.size() == 0) {
				// Set and initialize the playlist.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			} else {
				// If the service's playlist matches this one, use the
				// service's copy.
				if (radio.playlist.matches(oldPlaylist)) {
					// The activity switches to the service's instance so both share one object,
					// and the adapter is pointed at it too. A playlist that does not match is left
					// as it is on both sides.
					radio.playlist = oldPlaylist;

					radio.audioService.refreshPlaylist();
					radio.audioService.setAutoResume(false);

					PlaylistAdapter adapter = (PlaylistAdapter) radio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(oldPlaylist);
					}
				}
			}


			// If a list refresh is pending, reload the list and attempt to
			// start caching the next item.
			if (radio.needsListRefresh) {
				// The list is reloaded only while a refresh is pending. That happens only when
				// both a playlist and the service exist.
				radio.refreshList(radio.getListView());
				radio.needsListRefresh = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// This clears only the flag. The audioService reference stays set.
		radio.serviceBound = false;
	}
}
