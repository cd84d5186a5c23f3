/*
 * Binds the playback service to Radio93739. On connect it stores the service, refreshes the
 * now-playing display and starts the progress ticker when this playlist is paused. It then
 * reconciles playlists: a service with an empty playlist takes this screen's list, and a matching
 * one replaces the screen's copy. Disconnect only clears serviceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
    final Radio93739 radio;

    RadioServiceConnection(final Radio93739 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;

        this.radio.updateNowPlaying();

        // make sure the paused icon is updated if paused
        if (this.radio.audioService != null) {
            if (this.radio.isPlayingThisPlaylist()
                    && (this.radio.audioService.getState() == PlaybackState.Paused)) {
                this.radio.progressTicker.start();
            }
        }

        // make sure the playlist is still up to date
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            final Playlist playlist = this.radio.audioService.getPlaylist();
            // If the service holds a different, non-empty playlist, neither branch runs and the
            // service keeps its own.
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);

                this.radio.audioService.refreshPlaylist();

                this.radio.audioService.setAutoResume(false);
            } else if (this.radio.playlist.matches(playlist)) {
                // reload the list
                this.radio.playlist = playlist;
                // From here the screen field and the adapter both refer to the service's playlist
                // object.
                this.radio.audioService.refreshPlaylist();

                this.radio.audioService.setAutoResume(false);

                final PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }


            // A pending restore runs only when a playlist exists, and the flag is cleared after
            // the list refresh.
            if (this.radio.pendingRestore) {
                this.radio.refreshList(this.radio.getListView());
                this.radio.pendingRestore = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.radio.serviceBound = false;
    }
}
