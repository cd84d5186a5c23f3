/*
 * Runs when the audio service binds. It stores the service on the radio, refreshes the now-playing
 * display, restarts the progress poller for a paused playlist and then syncs the playlists. If the
 * service already holds a matching non-empty playlist, the radio adopts that instance; if the
 * service holds none or an empty one, the radio's playlist is handed to it. On disconnect, only
 * the connected flag is cleared.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93733AudioServiceConnection implements ServiceConnection {

    final Radio93733 radio;

    Radio93733AudioServiceConnection(final Radio93733 radio) {

        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

        // Assumes the binder is a ServiceBinder; any other binder makes this cast throw
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();

        if ((radio.audioService != null) && radio.isServicePlayingPlaylist()) {
            final PlaybackState state = radio.audioService.getState();

            if (state == PlaybackState.Paused) {
                radio.progressPoller.start();
            }
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {

            final Playlist list = radio.audioService.getPlaylist();

            // A non-empty service playlist that does not match leaves both sides unchanged.
            if ((list != null) && (list.size() != 0)) {

                if (radio.playlist.matches(list)) {
                    radio.playlist = list;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);

                    final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(list);
                    }
                }
            }
            else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            }


            // initialLoad makes the list view update run once, on the first connection that has a
            // playlist.
            if (radio.initialLoad) {
                radio.updateListView(radio.getListView());
                radio.initialLoad = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
