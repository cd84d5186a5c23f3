/*
 * Applies the playlist manager service's results to the activity. Loaded and expanded broadcasts
 * both take the playlist that the manager holds statically. They set its repeat mode to OFF and
 * its shuffle mode to the activity's, pass it to the audio service through syncServicePlaylist,
 * and rebind the list. A not-loaded broadcast starts an expansion instead. The refresh spinner is
 * hidden after an expansion reply or an expansion error, and saved broadcasts are ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93639$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio93639 activity;
  
  public Radio93639$PlaylistManagerReceiver(Radio93639 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    if ("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Evaluated before the playlist field is replaced, so it compares the service's list with
      // the old playlist. It is true when the service has no list or is already on this one, and
      // only then is the new list pushed again below.
      final boolean servicePlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
      
      final PlaylistMode shuffle = activity.getPlaylistMode();
      // Repeat mode is set to OFF for every loaded list; only the shuffle mode is carried over
      // from the activity.
      final RepeatMode repeat = RepeatMode.OFF;
      final Playlist loaded = Radio93639_PlaylistManager.getCurrentPlaylist();
      if (loaded != null)
      {
        activity.playlist = loaded;
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setPlaylistMode(shuffle);
        activity.syncServicePlaylist(activity.playlist);
        activity.bindListAdapter(activity.getListView());
        // Only the load path writes the list back here; an expansion asks the manager to save
        // through SAVE_AFTER_EXPANDING.
        activity.savePlaylist();
        if (servicePlaying)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
 
        activity.updatePlaybackUi();
        // Restarts the blinking of the time view when the service is already paused on this
        // playlist.
        if ((activity.audioService != null) && (activity.isPlayingThisPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused) && (activity.progressTimer != null)) {
          activity.progressTimer.start();
        }
      }
    }
    else if ("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // With no saved list to load, the playlist is rebuilt from the resource arrays.
      activity.expandPlaylist();
    }
    else if ("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      final boolean servicePlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
      
      final PlaylistMode shuffle = activity.getPlaylistMode();
      final RepeatMode repeat = RepeatMode.OFF;
      final Playlist expanded = Radio93639_PlaylistManager.getCurrentPlaylist();
      if (expanded != null)
      {
        activity.playlist = expanded;
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setPlaylistMode(shuffle);
        activity.syncServicePlaylist(activity.playlist);
        activity.bindListAdapter(activity.getListView());
        if (servicePlaying)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
      }
      // Runs even when the manager holds no playlist, so the spinner is cleared after every
      // expansion reply.
      activity.hideRefreshProgress();
    }
    else if (!"com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      if ("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String statusText = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
        if (statusText != null)
        {
          // valueOf throws when the STATUS extra names no PlaylistStatus constant; only
          // ERROR_EXPANDING leads to an action.
          PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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

}
