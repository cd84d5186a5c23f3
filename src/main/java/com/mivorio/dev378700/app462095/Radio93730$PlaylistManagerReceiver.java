/*
 * Reacts to the playlist manager's broadcasts by installing the manager's current playlist in the
 * activity and, when the audio service is bound, in the service too. LOADED and EXPANDED run the
 * same sequence: read the static current playlist, force repeat off, keep the activity's shuffle
 * mode, carry the service's position in the list over to the new list object, then rebuild the
 * adapter. LOADED also saves the playlist and refreshes the playback controls, while EXPANDED
 * instead hides the refresh spinner. NOT_LOADED falls back to expanding, and an expansion error
 * hides the spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles updates from the {@link Radio93730_PlaylistManager}.
 */
public class Radio93730$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio93730 activity;

	public Radio93730$PlaylistManagerReceiver(Radio93730 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the previous one. A service with no playlist also counts as a match, while an
			// unbound service gives false.
			final boolean playingThisPlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = this.activity.currentPlaylistMode();
			// Static handoff from the manager; a null result leaves both the activity's list and
			// the service untouched.
			Playlist playlist = Radio93730_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				Playlist newPlaylist = this.activity.playlist;
				// Labelled block, so the break below can skip the whole service sync and still
				// reach the adapter update after it.
				syncServicePlaylist:
				if (newPlaylist != null) {
					if (this.activity.audioService != null) {
						Playlist servicePlaylist = this.activity.audioService.getPlaylist();
						if (servicePlaylist != null) {
							Playlist.checkState();
							// When the service already holds this very object nothing needs
							// remapping, and only its playback state is copied.
							if (!servicePlaylist.isSameInstance(this.activity.playlist)) {
								// Leave the service alone while it plays a different list.
								if (!servicePlaylist.matches(newPlaylist)) {
									break syncServicePlaylist;
								}
								// Finds the service's current item in the new list. The service's
								// index is kept while it still points at that item; otherwise the
								// item is searched for directly, then by URL. For example, a stale
								// index 3 whose item differs becomes newPlaylist.indexOf(current),
								// or -1 when the service has no current item.
								int trackIndex = servicePlaylist.getCurrentIndex();
								if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), this.activity.audioService.getCurrentItem())) {
									AudioItem track = this.activity.audioService.getCurrentItem();
									if (track != null) {
										trackIndex = newPlaylist.indexOf(track);
										if (trackIndex == -1) {
											trackIndex = newPlaylist.indexOfUri(track.getUrl());
										}
									} else {
										trackIndex = -1;
									}
								}
								// -1 or any other invalid index leaves the new list's own current
								// index unchanged.
								if (newPlaylist.isValidIndex(trackIndex)) {
									newPlaylist.setCurrentIndex(trackIndex);
								}
							}
							newPlaylist.setPlaybackState(this.activity.audioService.getState());
						}
						// Also runs when the service had no playlist at all, so a bound service
						// always ends up holding the new list here.
						this.activity.audioService.setPlaylist(newPlaylist);
						this.activity.audioService.refreshPlaylist();
					}
				}
		        this.activity.updateListAdapter(this.activity.getListView());
		        // Writes the loaded list back through the manager's SAVE request.
		        this.activity.savePlaylist();
		        if (playingThisPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
		        }
		        this.activity.refreshPlaybackUi();
				// Matches the Paused handling of the state receiver: progressTicker runs while
				// this list's track is paused.
				if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused && this.activity.progressTicker != null) {
	                this.activity.progressTicker.start();
				}
			}
		}
		else if ("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falls back to expanding the playlist from the resource arrays.
			this.activity.expandPlaylist();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean playingThisPlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = this.activity.currentPlaylistMode();
			Playlist playlist = Radio93730_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				Playlist newPlaylist = this.activity.playlist;
				syncServicePlaylist:
				if (newPlaylist != null) {
					if (this.activity.audioService != null) {
						Playlist servicePlaylist = this.activity.audioService.getPlaylist();
						if (servicePlaylist != null) {
							Playlist.checkState();
							if (!servicePlaylist.isSameInstance(this.activity.playlist)) {
								// Leave the service alone while it plays a different list.
								if (!servicePlaylist.matches(newPlaylist)) {
									break syncServicePlaylist;
								}
								int trackIndex = servicePlaylist.getCurrentIndex();
								if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), this.activity.audioService.getCurrentItem())) {
									AudioItem track = this.activity.audioService.getCurrentItem();
									if (track != null) {
										trackIndex = newPlaylist.indexOf(track);
									    if (trackIndex == -1) {
									    	trackIndex = newPlaylist.indexOfUri(track.getUrl());
									    }
									} else {
										trackIndex = -1;
									}
								}
								if (newPlaylist.isValidIndex(trackIndex)) {
									newPlaylist.setCurrentIndex(trackIndex);
								}
							}
							newPlaylist.setPlaybackState(this.activity.audioService.getState());
						}
						this.activity.audioService.setPlaylist(newPlaylist);
						this.activity.audioService.refreshPlaylist();
					}
				}
		        this.activity.updateListAdapter(this.activity.getListView());
		        if (playingThisPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
		        }
			}
			// Runs even when the manager has no playlist, so the refresh spinner is cleared after
			// every expansion broadcast.
			this.activity.hideProgressAction();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.ERROR".equals(action)) {
			String oldStatus = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
			if (oldStatus != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING is acted on.
				switch (PlaylistStatus.valueOf(oldStatus)) {
					default: {
						break;
					}
					case ERROR_EXPANDING: {
						this.activity.hideProgressAction();
						break;
					}
				}
			}
		}
		
	}
}
