/*
 * Applies Radio93732_PlaylistManager results to the activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the playlist the manager holds in its static current slot, set its
 * repeat mode to OFF, keep the activity's playlist mode, hand it to the service and redraw the
 * list. The loaded case also saves the playlist and refreshes the now-playing display.
 * PLAYLIST_NOT_LOADED starts an expansion whose PLAYLIST_EXPANDED result comes back here. An ERROR
 * whose status is ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93732$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio93732 activity;

    public Radio93732$PlaylistManagerReceiver(Radio93732 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

        // Computed before activity.playlist is replaced, so it compares the service's list with
        // the old playlist. It is true when the service has no playlist or is still on the old
        // list's contents.
        boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
          activity.audioService.getPlaylist().matches(activity.playlist));

        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = activity.getPlaylistMode();
        Playlist loadedPlaylist = Radio93732_PlaylistManager.getCurrentPlaylist();
        // If the manager holds no playlist, the activity keeps its old playlist and list
        // unchanged.
        if (loadedPlaylist != null) {
          activity.playlist = loadedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(playlistMode);
          activity.syncServicePlaylist(activity.playlist);
          activity.refreshList(activity.getListView());
          activity.savePlaylist();
          if (updateService) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refreshPlaylist();
          }
          activity.updateNowPlaying();
          // A service paused on this playlist gets its progress updater restarted, as the
          // STATE_CHANGED Paused handling would do.
          if (activity.audioService != null && activity.isServicePlayingPlaylist() &&
            activity.audioService.getState() == PlaybackState.Paused) {
            activity.startProgressUpdater();
          }
        }
      }
      else if ("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
        activity.expandPlaylist();
      }
      else if ("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {

        boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
          activity.audioService.getPlaylist().matches(activity.playlist));

        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = activity.getPlaylistMode();
        Playlist expandedPlaylist = Radio93732_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
          activity.playlist = expandedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(playlistMode);
          activity.syncServicePlaylist(activity.playlist);
          activity.refreshList(activity.getListView());
          if (updateService) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refreshPlaylist();
          }
        }
        // The spinner is hidden even when no expanded playlist was returned.
        activity.hideRefreshProgress();
      }
      else if ("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
        // Nothing to do once the playlist has been saved.
      }
      else if ("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
        if (status != null) {
          // PlaylistStatus.valueOf throws if the STATUS extra names no PlaylistStatus constant.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
            case ERROR_EXPANDING : {
              activity.hideRefreshProgress();
              break;
            }
            default:
              break;
          }
        }
      }
    }
  }
