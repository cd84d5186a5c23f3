/*
 * Connects the Radio93699 screen to the playback service and syncs playlists on connect. The
 * service reference, bound flag and playback UI are updated first. Then a matching non-empty
 * service playlist replaces the activity's, or an empty or absent one is filled from the activity.
 * Disconnect only clears bound; audioService keeps its last value.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionTwo implements ServiceConnection {
    final Radio93699 activity;
    AudioServiceConnectionTwo(Radio93699 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is a ServiceBinder, and it throws otherwise.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.bound = true;
        this.activity.refreshPlaybackUi();
        // The progress timer is started only when isCurrentPlaylistActive holds and the service is
        // Paused.
        if (this.activity.audioService != null && this.activity.isCurrentPlaylistActive() && this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.progressTimer.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // On a match, the activity and the list adapter switch to the service's Playlist
                // object. A mismatch leaves both sides untouched.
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
                // The service gets the activity's playlist only when it holds none or an empty
                // one.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setAutoResume(false);
            }
            // firstStart makes the list rebuild happen once, after the first connect with a
            // playlist.
            if (this.activity.firstStart) {
                this.activity.updateList(this.activity.getListView());
                this.activity.firstStart = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.bound = false;
    }

}
