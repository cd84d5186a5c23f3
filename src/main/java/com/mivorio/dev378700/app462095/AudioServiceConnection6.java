/*
 * Binds the Radio93698 screen to the playback service and reconciles their playlists when the
 * binding arrives. On connect, the activity gets the service reference, its bound flag is set and
 * its playback UI is refreshed. Then, if the service already holds a matching non-empty playlist,
 * the activity adopts it; if the service has no playlist, it receives the activity's. Disconnect
 * only clears serviceBound, so the activity keeps its last service reference.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Radio93698 activity;
    AudioServiceConnection6(Radio93698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updatePlaybackUi();
        // The progress indicator starts only when isPlayingFromPlaylist holds and the service
        // reports Paused; otherwise it is left as it was.
        if (this.activity.audioService != null && this.activity.isPlayingFromPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.progressIndicator.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A match makes both sides share the service's Playlist instance. A non-matching
                // service playlist is left alone, and the activity keeps its own.
                if (this.activity.playlist.matches(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refreshPlaylist();
                    this.activity.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // An absent or empty service playlist is seeded from the activity's copy.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setAutoResume(false);
            }
            // needsInitialSync lets the list rebuild run once, on the first connect that finds a
            // playlist, and is cleared so later reconnects skip it.
            if (this.activity.needsInitialSync) {
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.needsInitialSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }

}
