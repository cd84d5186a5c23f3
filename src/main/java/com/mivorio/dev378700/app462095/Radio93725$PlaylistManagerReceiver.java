/*
 * Reacts to playlist-manager broadcasts for the radio screen. A loaded or expanded playlist is
 * taken from the manager's current playlist, given the screen's repeat and playlist modes, synced
 * into the audio service and shown in the list; a failed load starts an expansion instead. The
 * refresh spinner is hidden when an expansion finishes or fails with an expansion error.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93725$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Radio93725 owner;

   public Radio93725$PlaylistManagerReceiver(Radio93725 paramRadio93725)
   {
      this.owner = paramRadio93725;
   }

   @Override
   public void onReceive(Context paramContext, Intent paramIntent)
   {
      String str = paramIntent.getAction();
      if ("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str))
      {
         // Computed before the screen's playlist is replaced, so the match is tested against the
         // old playlist: the service keeps its own playlist only when it holds one that does not
         // match.
         boolean bool = true;
         if ((this.owner.audioService == null) || ((this.owner.audioService.getPlaylist() != null) && (!this.owner.audioService.getPlaylist().matches(this.owner.playlist))))
            bool = false;
         // Read before the swap because getPlaylistMode takes the mode from the old playlist;
         // getRepeatMode always gives OFF here.
         RepeatMode localRepeatMode = this.owner.getRepeatMode();
         PlaylistMode localPlaylistMode = this.owner.getPlaylistMode();
         // Null when the manager holds no current playlist; the screen then stays as it was.
         Playlist localPlaylist2 = Radio93725_PlaylistManager.getCurrentPlaylist();
         if (localPlaylist2 != null)
         {
            this.owner.playlist = localPlaylist2;
            this.owner.playlist.setRepeatMode(localRepeatMode);
            this.owner.playlist.setPlaylistMode(localPlaylistMode);
            this.owner.syncService(this.owner.playlist);
            this.owner.refreshList(this.owner.getListView());
            // The load path saves here; the expand path does not, since expandPlaylist already
            // asked the manager to save after expanding.
            this.owner.savePlaylist();
            if (bool)
            {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.refreshPlaylist();
            }
            this.owner.updateNowPlaying();
            // Resumes the timer when the freshly loaded playlist is the one the service has
            // paused.
            if ((this.owner.audioService != null) && (this.owner.isPlayingThisPlaylist()) && (this.owner.audioService.getState() == PlaybackState.Paused))
               this.owner.startProgressTimer();
         }
      }
      else if ("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str))
      {
         // No saved copy could be loaded, so the playlist is built from resources and expanded
         // instead.
         this.owner.expandPlaylist();
      }
      else if ("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str))
      {
         boolean bool = true;
         if ((this.owner.audioService == null) || ((this.owner.audioService.getPlaylist() != null) && (!this.owner.audioService.getPlaylist().matches(this.owner.playlist))))
            bool = false;
         RepeatMode localRepeatMode = this.owner.getRepeatMode();
         PlaylistMode localPlaylistMode = this.owner.getPlaylistMode();
         Playlist localPlaylist2 = Radio93725_PlaylistManager.getCurrentPlaylist();
         if (localPlaylist2 != null)
         {
            this.owner.playlist = localPlaylist2;
            this.owner.playlist.setRepeatMode(localRepeatMode);
            this.owner.playlist.setPlaylistMode(localPlaylistMode);
            this.owner.syncService(this.owner.playlist);
            this.owner.refreshList(this.owner.getListView());
            if (bool)
            {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.refreshPlaylist();
            }
         }
         // Runs even when no current playlist came back, so the spinner does not stay up after an
         // expansion broadcast.
         this.owner.hideRefreshProgress();
      }
      else if ((!"com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)) && ("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.ERROR".equals(str)))
      {
         String str3 = paramIntent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
         if (str3 != null)
         {
            // valueOf throws if the status extra is not an exact PlaylistStatus name.
            PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str3);
            switch (localPlaylistStatus)
            {
            case ERROR_EXPANDING:
               this.owner.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}
