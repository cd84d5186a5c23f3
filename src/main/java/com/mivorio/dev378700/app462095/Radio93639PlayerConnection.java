/*
 * Hooks the activity to the playback service. On connect it stores the service, refreshes the
 * playback UI and restarts the progress timer when this playlist is paused. It then reconciles
 * playlists: an empty service playlist receives the activity's, and a matching one replaces the
 * activity's own instance and the adapter's. onServiceDisconnected only clears serviceConnected,
 * leaving audioService set.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93639PlayerConnection implements ServiceConnection {
	Radio93639PlayerConnection(final Radio93639 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(
		final ComponentName className,
		final IBinder service
	) {
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceConnected = true;
		radio.updatePlaybackUi();

		if (radio.audioService != null
			&& radio.isPlayingThisPlaylist()
			&& radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.progressTimer.start();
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

			// A pending selection restore runs once, after the playlists are reconciled, by
			// rebinding the list adapter to the list view.
			if (radio.restoreSelectionPending) {
				radio.bindListAdapter(radio.getListView());
				radio.restoreSelectionPending = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		radio.serviceConnected = false;
	}

	private final Radio93639 radio;
}
