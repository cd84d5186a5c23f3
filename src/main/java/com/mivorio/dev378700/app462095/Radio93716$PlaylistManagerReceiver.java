/*
 * Applies playlist-manager results to the Radio93716 activity. After a load or an expansion it
 * takes the playlist from Radio93716_PlaylistManager's static current playlist, resets repeat mode
 * to OFF, keeps the activity's playlist mode, hands the list to the audio service and redraws the
 * list. A failed load falls back to expandPlaylist. An ERROR with status ERROR_EXPANDING only
 * hides the refresh indicator that expandPlaylist showed.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93716$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Radio93716 activity;

  public Radio93716$PlaylistManagerReceiver(Radio93716 a) {
    this.activity = a;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before the activity's playlist is replaced, so it compares against the old list;
      // it is also true when the service has no playlist yet.
      boolean playlistPlaying = (this.activity.audioService != null && (this.activity
        .audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist)));

      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.activity.getPlaylistMode();

      // A null result leaves the current list, the service and the UI unchanged.
      Playlist incomingPlaylist = Radio93716_PlaylistManager.getCurrentPlaylist();
      if (incomingPlaylist != null) {
        this.activity.playlist = incomingPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        this.activity.setServicePlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        // A SAVE request is sent for the list just loaded.
        this.activity.savePlaylist();
        if (playlistPlaying) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }

        this.activity.updateNowPlaying();
        // When this list's track is paused, the poller is restarted, as the Paused broadcast case
        // does.
        if (this.activity.audioService != null && this.activity.isPlayingFromPlaylist() && this.activity.audioService
          .getState() == PlaybackState.Paused && this.activity.progressPoller != null) {
          this.activity.progressPoller.start();
        }
      }

    } else if ("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // Nothing saved could be loaded, so the playlist is rebuilt from the resource arrays.
      this.activity.expandPlaylist();
    } else if ("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean playlistPlaying = (this.activity.audioService != null && (this.activity
        .audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist)));

      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.activity.getPlaylistMode();

      Playlist incomingPlaylist = Radio93716_PlaylistManager.getCurrentPlaylist();
      if (incomingPlaylist != null) {
        this.activity.playlist = incomingPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        this.activity.setServicePlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        if (playlistPlaying) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
      }
      // Runs even when no playlist came back, ending the progress indicator that expandPlaylist
      // started.
      this.activity.hideRefreshing();
    }
    else if (!"com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.ERROR".equals(action)) {
      // Only ERROR_EXPANDING is acted on, and PLAYLIST_SAVED and other statuses leave the screen
      // unchanged. A status name that is not a PlaylistStatus constant makes valueOf throw.
      String stringStatus = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
      if (stringStatus != null) {
        PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
        switch (status) {
          case ERROR_EXPANDING:
            this.activity.hideRefreshing();
            return;
        }
      }
    }
  }
}
