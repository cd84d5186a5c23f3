package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
	final Radio93701 radio;
	PlayerConnection(Radio93701 parent) {
		radio = parent;
	}
	@Override
	public void onServiceConnected(ComponentName cn, IBinder svc) {
		// The binder is cast to ServiceBinder, so a binder of any other type throws here.
		radio.audioService = (AudioService) ((ServiceBinder)svc).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// A paused service is resumed only when it is playing this activity's playlist.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
				radio.audioService.getState() == PlaybackState.Paused) {
			radio.positionTimer.start();
		}
		if (radio.playlist != null && radio.audioService != null) {
			// get the playlist object from the service and make sure it
			// matches that within the app. If it does, we can make sure
			// that it's current with the item that the user is viewing so
			// that the selected item gets highlighted
			final Playlist srvlist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is seeded from the app's, then reloaded and
			// positioned at the start index.
			if (srvlist == null || srvlist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			} else if (radio.playlist.matches(srvlist)) {
				// hmm, the playlist from the service is different, so we
				// need to update what the app has with what the service
				// has. almost like when we restore from a saved state.
				radio.playlist = srvlist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
				// it's ok if the list doesn't go visible, we're just
				// going to be refreshing the visible list with what's in
				// playlist
				final PlaylistAdapter adapt = (PlaylistAdapter) radio.getListAdapter();
				if (adapt != null) adapt.setPlaylist(srvlist);
			}
			// The view and status are redrawn only when the refresh flag is set.
			if (radio.needsListRefresh) {
				radio.refreshList(radio.getListView());
				radio.needsListRefresh = false;
			}
		}
	}
	@Override
	public void onServiceDisconnected(ComponentName cn) {
		radio.serviceBound = false;
	}
}
