/*
 * Applies playlist manager results to the radio activity. A loaded or expanded playlist becomes
 * the activity's playlist, is reconciled with the playlist the audio service holds, and is shown
 * in the list. A failed load triggers an expansion, and an expansion error hides the refresh
 * spinner. The playlist is taken from the manager's static current playlist, not from the
 * broadcast extras. The loaded and expanded branches share the same reconciliation steps; only the
 * loaded branch also saves and refreshes the now-playing display, and only the expanded branch
 * hides the spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93694$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio93694 activity;
	
	public Radio93694$PlaylistManagerReceiver(Radio93694 context) {
		super();
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent broadcastIntent)
	{
		String intentAction = broadcastIntent.getAction();
        // This is computed before the activity's playlist is replaced, so it compares the service
        // with the old playlist. A service that holds no playlist also counts as playing this one.
        boolean wasPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));

		if ("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
			// The mode is read before the swap so the shuffle choice carries over to the new
			// playlist, while repeat is always reset to OFF.
			PlaylistMode existingMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio93694_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
		   		activity.playlist = newPlaylist;
		   		activity.playlist.setRepeatMode(RepeatMode.OFF);
		   		activity.playlist.setPlaylistMode(existingMode);

	  			if ((activity.audioService != null) && (newPlaylist != null)) {
	  				// update the audio service before resuming
	  				boolean updateService = true;
	  				Playlist servicePlaylist = activity.audioService.getPlaylist();
	  				if (servicePlaylist != null) {
		  				Playlist.checkState();
		  				// A different instance that matches the new playlist is the same station
		  				// list inside the service, so its current track is carried over. A
		  				// non-matching one belongs to another list, and the service is left alone.
		  				if (!servicePlaylist.isSameInstance(activity.playlist)) {
		  					if (servicePlaylist.matches(newPlaylist)) {
		  						// update the position
		  						int pos = servicePlaylist.getCurrentIndex();
		  						// If the service's index is unset, or no longer points at the item
		  						// the service is playing, the item is searched for in the new
		  						// playlist, first by identity and then by URL. For example, an
		  						// item that moved from index 2 to index 5 is found at 5. An item
		  						// that is not found leaves pos at -1 and the index unchanged.
		  						if ((pos == -1) || !AudioItem.isSame(servicePlaylist.getItem(pos), activity.audioService.getCurrentItem())) {
		  							pos = -1;
		  							AudioItem currentItem = activity.audioService.getCurrentItem();
		  							if (currentItem != null) {
		  								pos = newPlaylist.indexOf(currentItem);
		  								if (pos == -1) {
		  									pos = newPlaylist.indexOfUri(currentItem.getUrl());
		  								}
		  							}
		  						}
		  						if (newPlaylist.isValidIndex(pos)) {
		  							newPlaylist.setCurrentIndex(pos);
		  						}
		  	   				}
		  					else {
		  						updateService = false;
		  					}
		  				}
		  				
		  				if (updateService) {
  							// The new playlist takes on the service's playback state, so it shows
  							// the same playing or paused track.
  							newPlaylist.setPlaybackState(activity.audioService.getState());
		  				}
	  				}

	  				if (updateService) {
		  				activity.audioService.setPlaylist(newPlaylist);
						activity.audioService.refreshPlaylist();
	  				}
	  			}

		   		// The list is refreshed after the service update, so refreshList's auto-start
		   		// check already sees the service's new playlist.
		   		activity.refreshList(activity.getListView());
		   		
		   		// Saving publishes this playlist as the manager's current playlist and starts a
		   		// save request.
		   		activity.savePlaylist();
		   		
	   			// If the service was on the old playlist, it is pointed at the new one even when
	   			// the reconciliation above skipped it.
	   			if (wasPlaying) {
	   				activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
	   			}

				activity.updateNowPlaying();	  				

				// Paused playback starts progressTimer, as a Paused state broadcast would.
				if ((activity.audioService != null) && activity.isPlayingThisPlaylist()) {
			   		PlaybackState currentState = activity.audioService.getState();
			   		if (currentState == PlaybackState.Paused)
			   		{
		   				if (activity.progressTimer != null) {
		   					activity.progressTimer.start();
		   				}
			   		}
				}
	   		}
		}
		else if ("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
			// expand here
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
			// Same steps as the loaded branch, without saving or refreshing now-playing; the
			// expand request already asks the manager to save afterwards.
			PlaylistMode existingMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio93694_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
		   		activity.playlist = newPlaylist;
		   		activity.playlist.setRepeatMode(RepeatMode.OFF);
		   		activity.playlist.setPlaylistMode(existingMode);

	  			if ((activity.audioService != null) && (newPlaylist != null)) {
	  				// update the audio service before resuming
	  				boolean updateService = true;
	  				Playlist servicePlaylist = activity.audioService.getPlaylist();
	  				if (servicePlaylist != null) {
		  				Playlist.checkState();
		  				if (!servicePlaylist.isSameInstance(activity.playlist)) {
		  					if (servicePlaylist.matches(newPlaylist)) {
		  						// update the position
		  						int pos = servicePlaylist.getCurrentIndex();
		  						if ((pos == -1) || !AudioItem.isSame(servicePlaylist.getItem(pos), activity.audioService.getCurrentItem())) {
		  							pos = -1;
		  							AudioItem currentItem = activity.audioService.getCurrentItem();
		  							if (currentItem != null) {
		  								pos = newPlaylist.indexOf(currentItem);
		  								if (pos == -1) {
		  									pos = newPlaylist.indexOfUri(currentItem.getUrl());
		  								}
		  							}
		  						}
		  						if (newPlaylist.isValidIndex(pos)) {
		  							newPlaylist.setCurrentIndex(pos);
		  						}
		  	   				}
		  					else {
		  						updateService = false;
		  					}
		  				}
		  				
		  				if (updateService) {
  							newPlaylist.setPlaybackState(activity.audioService.getState());
		  				}
	  				}

	  				if (updateService) {
		  				activity.audioService.setPlaylist(newPlaylist);
						activity.audioService.refreshPlaylist();
	  				}
	  			}
	  			
		   		activity.refreshList(activity.getListView());
		   		
	   			if (wasPlaying) {
	   				activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
	   			}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
			// nothing to do
		}
		else if ("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
			// Only an ERROR_EXPANDING status has an effect; a missing or unknown status name is
			// ignored.
			String statusText = broadcastIntent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusText);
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
