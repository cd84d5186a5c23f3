/*
 * Completes binding Radio93684 to the playback service. It keeps the service, refreshes the
 * playback UI, and reconciles the activity's playlist with the service's before handling a pending
 * restore. Disconnect only clears serviceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackConnection implements ServiceConnection {
   final Radio93684 radio;

   AltPlaybackConnection(Radio93684 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName component, IBinder binder) {
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      this.radio.refreshPlaybackUi();
      // The position timer is started only when the service is paused on this activity's playlist.
      if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         this.radio.positionTimer.start();
      }

      if (this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A non-empty service playlist that matches is adopted, so the activity, service and list
         // adapter share one instance. A non-matching one is left as is.
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            if (this.radio.playlist.matches(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.refreshPlaylist();
               this.radio.audioService.setAutoResume(false);
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // With no service playlist, or an empty one, the activity's playlist is pushed to the
            // service.
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setAutoResume(false);
         }


         // The pending restore is only handled once both a playlist and a service exist. It plays
         // track 0 if the service is idle or busy with another playlist, and is cleared either
         // way.
         if (this.radio.restorePending) {
            if (this.radio.audioService.isIdle() || (this.radio.audioService.isActive() && !this.radio.playlist.matches(this.radio.audioService.getPlaylist()))) {
               this.radio.playTrack(0);
            }
            this.radio.restorePending = false;
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName service) {
      this.radio.serviceBound = false;
   }
}
