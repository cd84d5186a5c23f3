/*
 * Applies the results of the Radio93685_PlaylistManager service to a Radio93685 activity.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the manager's static current playlist, force
 * repeat off, keep the activity's playlist mode, hand the playlist to the AudioService and rebind
 * the list. Only LOADED also saves the playlist, refreshes the playback UI and restarts the pause
 * blink. PLAYLIST_NOT_LOADED falls back to expandPlaylist, while EXPANDED, or an ERROR with status
 * ERROR_EXPANDING, hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93685$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93685 activity;

	public Radio93685$PlaylistManagerReceiver(Radio93685 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean sync = true;
		final String action = intent.getAction();
		final Radio93685 activity = this.activity;
		if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced. It is true only when the service is
			// bound and has either no playlist or one matching the old one, so a service busy with
			// another playlist is not switched over.
			sync = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));

			final RepeatMode repeatMode = RepeatMode.OFF;

			// Read before the swap, so the mode comes from the old playlist, else from the
			// service, else SEQUENTIAL.
			final PlaylistMode playlistMode = activity.getPlaybackMode();
			final Playlist currentPlaylist = Radio93685_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);

				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());

				// Playlist replaced, back it up now

				activity.savePlaylist();

				if (activity.audioService != null && sync)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				// Update UI
				activity.refreshPlaybackUi();

				// When the reloaded list is the one paused in the service, the pause blink is
				// started again.
				final boolean paused =
						activity.audioService != null &&
						activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused;

				if (paused)
				{
					// Make sure the pause indicator is running

					if (activity.progressUpdater != null)
					{
						activity.progressUpdater.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			sync = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));

			final RepeatMode repeatMode = RepeatMode.OFF;

			final PlaylistMode playlistMode = activity.getPlaybackMode();
			final Playlist currentPlaylist = Radio93685_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);

				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());

				if (activity.audioService != null && sync)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Hidden even when the manager has no current playlist, so the spinner is not left
			// running after this broadcast.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");

			if (statusString != null)
			{
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status)
				{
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
