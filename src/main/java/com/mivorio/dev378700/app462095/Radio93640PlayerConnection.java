/*
 * Hooks the activity to the playback service. On connect it stores the service, refreshes the
 * playback UI and restarts the playback timer when the service is playing and paused. It then
 * reconciles playlists: an empty service playlist receives the activity's, and a matching one
 * replaces the activity's instance and the adapter's. Disconnecting only clears serviceBound,
 * leaving audioService set.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93640PlayerConnection implements ServiceConnection {
	Radio93640PlayerConnection(final Radio93640 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(
		final ComponentName className,
		final IBinder service
	) {
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		radio.refreshPlaybackUi();

		if (radio.audioService != null
			&& radio.isServicePlaying()
			&& radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.playbackTimer.start();
		}

		if (radio.playlist != null && radio.audioService != null) {
			final Playlist current = radio.audioService.getPlaylist();

			// Auto-resume is switched off in both branches; a non-empty playlist that does not
			// match is left alone.
			if (current == null || current.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			} else if (radio.playlist.matches(current)) {
				radio.playlist = current;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);

				final PlaylistAdapter adapter
					= (PlaylistAdapter)radio.getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(current);
				}
			}

			// On the initial load the list adapter is rebound once, after the playlists are
			// reconciled.
			if (radio.initialLoad) {
				radio.updateListAdapter(radio.getListView());
				radio.initialLoad = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		radio.serviceBound = false;
	}

	private final Radio93640 radio;
}
