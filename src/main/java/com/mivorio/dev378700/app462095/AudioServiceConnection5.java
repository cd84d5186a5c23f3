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

		// Make sure the button is in line
		activity.updatePlaybackUi();
		// If this playlist is the one loaded and it is paused, access$6300 is run after the UI
		// update.
		if (activity.audioService != null && activity.isPlayingHere() && activity.audioService.getState() == PlaybackState.Paused) {
			activity.seekTicker.start();
		}

		// Pick up any previous changes to the service.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();

			// If the service has no playlist, it adopts the activity's playlist.
			if (oldPlaylist == null || oldPlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setAutoResume(false);
			} else if (activity.playlist.matches(oldPlaylist)) {
				activity.playlist = oldPlaylist;
				activity.audioService.refreshPlaylist();
				activity.audioService.setAutoResume(false);

				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					// The adapter must point at the same instance, or the list shows a copy the
					// service does not update.
					adapter.setPlaylist(oldPlaylist);
				}
			}

			if (activity.initialLoad) {
				activity.updateListView(activity.getListView());
				activity.initialLoad = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared. audioService keeps its last reference.
		activity.serviceBound = false;
	}
	
}
