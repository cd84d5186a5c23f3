/*
 * Reacts to the playlist manager service's broadcasts for the activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist. It gets the default repeat mode
 * and the activity's playlist mode, and is handed to the playback service and shown in the list. A
 * failed load asks the activity to expand the playlist instead, and an expansion error hides the
 * refresh spinner. The activity registers this receiver in onStart and unregisters it in onStop,
 * so broadcasts sent while it is stopped are not seen here.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93719$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93719 activity;

	public Radio93719$PlaylistManagerReceiver(Radio93719 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// serviceHasPlaylist is computed before activity.playlist is replaced, so it compares the
		// service with the old playlist. It is true when the service has no playlist or a matching
		// one, and false when the service is unbound or plays another playlist.
		if ("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
			// Playlist has been loaded
			boolean serviceHasPlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = Radio93719.accessDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager publishes its result through a static field; when it is null the rest of
            // the branch is skipped and the list and service keep their old playlist.
            Playlist loadedPlaylist = Radio93719_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist carries the service's current track and state into the new
                // playlist and installs it, unless the service plays a playlist that does not
                // match.
                Radio93719.syncServicePlaylist(activity, activity.playlist);
                Radio93719.accessUpdateListAdapter(activity, activity.getListView());

                // Save the playlist locally. Don't wait until the activity stops.
                activity.savePlaylist();

                // This uses the flag taken before the swap, so a service that was playing some
                // other playlist keeps it.
                if (serviceHasPlaylist) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio93719.accessIsScanSupported();
                Radio93719.accessIsStream();
                activity
                        .updateProgress();
                // A playlist that arrives while this playlist is paused in the service restarts
                // the blinking time, as a Paused state broadcast would.
                if (activity.audioService != null && activity.isPlaylistActive()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Radio93719.startTimeBlinking(activity);
                }
                Radio93719.accessIsCacheEnabled();
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // Couldn't load the playlist. Expand it
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            // The playlist has been expanded
            boolean serviceHasPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            // Same hand-over as for a loaded playlist, but the playlist is not saved here and no
            // progress or blinking update follows.
            RepeatMode repeatMode = Radio93719.accessDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio93719_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio93719.syncServicePlaylist(activity, activity.playlist);
                Radio93719.accessUpdateListAdapter(activity, activity.getListView());
                if (serviceHasPlaylist) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio93719.accessIsCacheEnabled();
            }
            // The spinner shown by expandPlaylist is hidden even when no expanded playlist is
            // available.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
            // The playlist has been saved
		} else if ("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // STATUS must be an exact PlaylistStatus name; a missing or unknown name is ignored,
            // and only ERROR_EXPANDING has an effect, clearing the refresh spinner.
            String statusString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(statusString);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
	}
}
