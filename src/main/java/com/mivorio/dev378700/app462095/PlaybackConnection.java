/*
 * Completes binding Radio93683 to the playback service. It keeps the service, updates the
 * now-playing display, and reconciles the activity's playlist with the service's before an initial
 * list load. Disconnect only clears serviceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
   final Radio93683 radio;

   PlaybackConnection(Radio93683 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName component, IBinder binder) {
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      Radio93683.showsElapsedTime();
      this.radio.updateNowPlaying();
      // Blinking starts only when the service is paused on this activity's playlist.
      if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         Radio93683.startBlinking(this.radio);
      }

      if (this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A matching non-empty service playlist replaces the activity's, so activity, service and
         // adapter share one instance; a non-matching one is left alone. In both branches,
         // auto-resume follows Radio93683.usesAudioCache().
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            if (this.radio.playlist.matches(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.refreshPlaylist();
               this.radio.audioService.setAutoResume(Radio93683.usesAudioCache());
               boolean currentMode = Radio93683.usesAudioCache();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // With no service playlist, or an empty one, the activity's own playlist is handed to
            // the service.
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setAutoResume(Radio93683.usesAudioCache());
         }

         boolean testMode = Radio93683.usesAudioCache();

         // The initial load runs only when both playlist and service exist. It refreshes the list
         // view and then clears the flag, so it runs once.
         if (this.radio.needsInitialLoad) {
            Radio93683.refreshListFor(this.radio, this.radio.getListView());
            Radio93683.clearNeedsInitialLoad(this.radio);
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName service) {
      this.radio.serviceBound = false;
   }
}
