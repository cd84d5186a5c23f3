/*
 * Connects the activity to the audio playback service. On connect it stores the service, marks it
 * bound, refreshes the playback controls and reconciles the activity's playlist with the one the
 * service already holds. On disconnect it only clears the bound flag and leaves the stored service
 * reference as it was.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection93700 implements ServiceConnection {
    final Radio93700 radio;

    AudioServiceConnection93700(Radio93700 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so binding any other kind of service through this
        // connection throws ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.refreshPlaybackUi();
        // A paused playlist session still gets the progress timer started, so the elapsed position
        // shows without pressing play.
        if (this.radio.audioService != null && this.radio.isPlayingFromPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startProgressTimer();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist sessionPlaylist = this.radio.audioService.getPlaylist();
            // An empty session takes over the activity's playlist. A matching one replaces the
            // activity's copy, so the list and the service share one object. A non-matching,
            // non-empty session is left untouched.
            if (sessionPlaylist == null || sessionPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
            } else if (this.radio.playlist.matches(sessionPlaylist)) {
                this.radio.playlist = sessionPlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(sessionPlaylist);
                }
            }
            // initialLoad limits the list refresh to the first connection that finds a playlist.
            if (this.radio.initialLoad) {
                this.radio.refreshListView(this.radio.getListView());
                this.radio.initialLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
