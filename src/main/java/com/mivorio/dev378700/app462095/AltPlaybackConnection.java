package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Does the same job as PlaybackConnection for Radio93684: adopts a non-empty service playlist or
 * seeds an empty one, then restores state on the first load.
 */
final class AltPlaybackConnection implements ServiceConnection {
   final Radio93684 radio;

   AltPlaybackConnection(Radio93684 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName component, IBinder binder) {
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      Radio93684.ensureServiceState();
      this.radio.refreshPlaybackUi();
      // A paused service on this playlist resumes on reconnect.
      if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
         Radio93684.resumePlayback(this.radio);
      }

      if (this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            if (this.radio.playlist.differsFrom(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.prepareQueue();
               this.radio.audioService.setPlaylistMode(Radio93684.currentPlaylistMode());
               PlaylistMode modeAfterUpdate = Radio93684.currentPlaylistMode();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if (adapter != null) {
                  adapter.updatePlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.prepareQueue();
            this.radio.audioService.setPlaylistMode(Radio93684.currentPlaylistMode());
         }

         PlaylistMode currentMode = Radio93684.currentPlaylistMode();

         // Saved playback and cache state are restored only while a restore is pending.
         if (this.radio.restorePending) {
            Radio93684.restorePlayback(this.radio);
            Radio93684.restoreCacheState(this.radio);
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName service) {
      // Only the bound flag is cleared; audioService keeps its old reference.
      this.radio.serviceBound = false;
   }
}
