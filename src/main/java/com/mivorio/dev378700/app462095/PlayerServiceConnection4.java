/*
 * Links a Radio93633 to the playback service when it binds. It stores the service, refreshes the
 * playback UI and starts the progress timer when the service is paused on this playlist. It then
 * makes the activity and the service share one playlist. Disconnecting clears only serviceBound;
 * the audioService reference is kept.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
    final Radio93633 radio;

    PlayerServiceConnection4(Radio93633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder)binder;
        this.radio.audioService = (AudioService)serviceBinder.getService();
        this.radio.serviceBound = true;

        this.radio.updatePlaybackUi();
        // The timer starts only when the service is paused on this activity's playlist.
        if(this.radio.audioService != null && this.radio.isPlayingCurrentPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressTimer.start();
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // A matching, non-empty service playlist replaces ours, so both sides and the
                // adapter use the same object; a playlist that does not match is left as it is.
                if(this.radio.playlist.matches(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    AudioService service = this.radio.audioService;
                    service.refreshPlaylist();
                    // Auto-resume is turned off whenever playlists are shared, in both branches.
                    this.radio.audioService.setAutoResume(false);

                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no playlist yet, so hand it ours.
                AudioService service = this.radio.audioService;
                Playlist ownPlaylist = this.radio.playlist;
                // refreshPlaylist runs after setPlaylist, so the refresh applies to the playlist
                // just handed over.
                service.setPlaylist(ownPlaylist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
            }


            // firstLaunch makes the list adapter set-up run once, on the first connection with a
            // playlist; later reconnects skip it.
            if(this.radio.firstLaunch) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.firstLaunch = false;
            }

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
