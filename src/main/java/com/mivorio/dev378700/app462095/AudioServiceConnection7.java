/*
 * Binds the Radio93703 screen to the audio service. On connect it stores the service and refreshes
 * the now-playing display. It starts the time blink when a paused playlist is showing, then
 * reconciles the screen's playlist with the service's. Disconnecting only clears serviceConnected,
 * so audioService keeps its last value.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {
    AudioServiceConnection7(Radio93703 radio) {
        this.radio = radio;
    }

    @Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder; a binder of any other type makes this cast throw
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;
        radio.refreshNowPlaying();
        // Blinking is started only for the Paused state while a playlist is playing; any other
        // state leaves the time view alone.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio93703.startTimeBlinking(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist currentPlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the screen's. A matching one
            // replaces the screen's copy, so screen, service and adapter share one instance. A
            // different non-empty playlist is left untouched.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            } else if (radio.playlist.matches(currentPlaylist)) {
                radio.playlist = currentPlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
                PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(currentPlaylist);
                }
            }
            // The list view is refreshed only on the first connect after load; clearing the flag
            // stops later reconnects from doing it again.
            if (radio.initialLoad) {
            	Radio93703.updateListAdapter(radio, radio.getListView());
                Radio93703.clearInitialLoad(radio);
            }
        }
    }

    @Override
	public final void onServiceDisconnected(ComponentName className) {
        radio.serviceConnected = false;
    }

    final Radio93703 radio;
}
