/*
 * Links a Radio93645 to the playback service when it binds. It stores the service, updates the
 * now-playing display and starts blinking when the service is paused on this playlist. It then
 * makes the activity and the service share one playlist, with auto-resume taken from
 * Radio93645.cacheFlag(). A pending list set-up is finished here. Disconnecting clears only
 * serviceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Radio93645 radio;

    PlayerServiceConnectionAlt(Radio93645 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder)binder;
        this.radio.audioService = (AudioService)serviceBinder.getService();
        this.radio.serviceBound = true;

        Radio93645.nowPlayingFlag();

        this.radio.updateNowPlaying();
        // Blinking starts only when the service is paused on this activity's playlist; a different
        // paused playlist does not trigger it.
        if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio93645.startBlinking(this.radio);
        }

        if(this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the playlists match, the service's playlist replaces ours and the
                // adapter follows it.
                if(this.radio.playlist.matches(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    AudioService service = this.radio.audioService;
                    service.refreshPlaylist();
                    // The auto-resume setting comes from the value cacheFlag() returns at this
                    // moment.
                    this.radio.audioService.setAutoResume(Radio93645.cacheFlag());
                    Radio93645.cacheFlag();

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
                this.radio.audioService.setAutoResume(Radio93645.cacheFlag());
            }

            Radio93645.cacheFlag();

            // The restore steps run only while pendingListSetup is set.
            if(this.radio.pendingListSetup) {
                // updateList receives the radio's current ListView; this runs only when there is a
                // playlist and a service.
                Radio93645.updateList(this.radio, this.radio.getListView());
                Radio93645.clearPendingListSetup(this.radio);
            }

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioService field keeps its last value; only the bound flag changes.
        this.radio.serviceBound = false;
    }
}
