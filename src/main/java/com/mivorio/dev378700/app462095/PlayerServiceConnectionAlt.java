package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service for this screen and reconciles its playlist with the service's.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Radio93634 radio;

    PlayerServiceConnectionAlt(Radio93634 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder)binder;
        this.radio.audioService = (AudioService)serviceBinder.getService();
        this.radio.serviceBound = true;

        Radio93634.access$3700();

        this.radio.refreshPlaybackUi();
        // Only a paused playback of this screen's own playlist triggers the extra call.
        if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio93634.access$6300(this.radio);
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.getCount() != 0) {
                // When update reports a change, the service's playlist replaces ours and the
                // adapter follows it.
                if(this.radio.playlist.update(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    AudioService service = this.radio.audioService;
                    service.reset();
                    this.radio.audioService.setPlaybackMode(Radio93634.access$4400());
                    Radio93634.access$4400();

                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no playlist yet, so hand it ours.
                AudioService service = this.radio.audioService;
                Playlist ownPlaylist = this.radio.playlist;
                service.setPlaylist(ownPlaylist);
                this.radio.audioService.reset();
                this.radio.audioService.setPlaybackMode(Radio93634.access$4400());
            }

            Radio93634.access$4400();

            // The restore steps run only while needsListRestore is set.
            if(this.radio.needsListRestore) {
                Radio93634.access$6900(this.radio);
                Radio93634.access$7000(this.radio);
            }

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
