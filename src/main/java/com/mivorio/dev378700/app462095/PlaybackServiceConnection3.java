/*
 * Connects a Radio93719 activity to the playback service and syncs their state on bind. It stores
 * the service and connected flag, refreshes progress, and starts the time blink when the service
 * is paused on this activity's playlist. It then reconciles playlists. A matching non-empty
 * service playlist is adopted by the activity and its adapter, while an empty or null one receives
 * the activity's playlist. The first connection also rebuilds the list view once, then clears
 * initialLoad.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Radio93719 radio;

    PlaybackServiceConnection3(Radio93719 radioActivity) {
        this.radio = radioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceConnected = true;
        Radio93719.accessIsStream();
        this.radio.updateProgress();

        // The null check guards against getService returning null; the blink starts only for a
        // paused service that is playing this activity's playlist.
        if (this.radio.audioService != null &&
                this.radio.isPlaylistActive() &&
                this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio93719.startTimeBlinking(this.radio);
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();

            // A non-empty service playlist that matches replaces the activity's own instance, so
            // both sides and the adapter share one object. A non-matching one is left untouched.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.radio.playlist.matches(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refreshPlaylist();
                    // Auto-resume takes whatever accessIsCacheEnabled returns.
                    this.radio.audioService.setAutoResume(Radio93719.accessIsCacheEnabled());
                    Radio93719.accessIsCacheEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A null or empty service playlist is filled with the activity's playlist, then
                // refreshed.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(Radio93719.accessIsCacheEnabled());
            }

            Radio93719.accessIsCacheEnabled();

            // initialLoad is cleared after the update, so later reconnects skip this step.
            if (this.radio.initialLoad) {
                Radio93719.accessUpdateListAdapter(this.radio, this.radio.getListView());
                Radio93719.clearInitialLoad(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is reset; audioService still holds the last reference.
        this.radio.serviceConnected = false;
    }
}
