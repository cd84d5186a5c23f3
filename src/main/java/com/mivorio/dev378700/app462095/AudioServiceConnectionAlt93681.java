package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and takes over any playlist the service already holds.
 */
final class AudioServiceConnectionAlt93681 implements ServiceConnection {
	final Radio93681 activity;

	AudioServiceConnectionAlt93681(Radio93681 parent) {
		this.activity = parent;
	}

	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// When we bind to the service, this is called. We can then grab the service's
		// playlist and update our adapter to reflect changes.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;

		// Make sure the button is in line
		activity.updatePlaybackUi();
		// If this playlist is the one loaded and it is paused, blinking starts after the UI
		// refresh.
		if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
			activity.startProgressTimer();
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

			if (activity.firstLoad) {
				activity.updateListAdapter(activity.getListView());
				activity.firstLoad = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared. audioService keeps its last reference.
		activity.serviceConnected = false;
	}

	
}
