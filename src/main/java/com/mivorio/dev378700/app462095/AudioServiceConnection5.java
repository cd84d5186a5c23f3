package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and takes over any playlist the service already holds.
 */
final class AudioServiceConnection5 implements ServiceConnection {
	final Radio93662 activity;

	AudioServiceConnection5(Radio93662 parent) {
		this.activity = parent;
	}


	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// When we bind to the service, this is called. We can then grab the
		// service's
		// playlist and update our adapter to reflect changes.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		Radio93662.access$3700();

		// Make sure the button is in line
		activity.updatePlaybackUi();
		// If this playlist is the one loaded and it is paused, access$6300 is run after the UI
		// update.
		if (activity.audioService != null && activity.isPlayingHere() && activity.audioService.getState() == PlayerState.Paused) {
			Radio93662.access$6300(activity);
		}

		// Pick up any previous changes to the service.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();

			// If the service has no playlist, it adopts the activity's playlist.
			if (oldPlaylist == null || oldPlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setDebugMode(Radio93662.access$4400());
			} else if (activity.playlist.hasSameItems(oldPlaylist)) {
				activity.playlist = oldPlaylist;
				activity.audioService.refresh();
				activity.audioService.setDebugMode(Radio93662.access$4400());
				Radio93662.access$4400();

				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					// The adapter must point at the same instance, or the list shows a copy the
					// service does not update.
					adapter.setPlaylist(oldPlaylist);
				}
			}
			Radio93662.access$4400();

			if (activity.initialLoad) {
				Radio93662.access$6900(activity);
				Radio93662.access$7000(activity);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared. audioService keeps its last reference.
		activity.serviceBound = false;
	}
	
}
