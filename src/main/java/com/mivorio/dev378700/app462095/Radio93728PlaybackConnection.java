/*
 * Reacts to binding with the playback service by storing it, refreshing the player UI and, if the
 * service is paused on this playlist, starting the time updater. It then reconciles playlists: an
 * empty service receives radio's list, and a matching one replaces radio's. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93728PlaybackConnection implements ServiceConnection {

    final Radio93728 radio;

    Radio93728PlaybackConnection ( Radio93728 r ) {
        radio = r;
    }

    @Override
    public final void onServiceConnected ( ComponentName name, IBinder binder ) {
        radio.audioService = ( AudioService ) ( ( ServiceBinder ) binder ).getService ();
        radio.serviceBound = true;

        radio.updatePlayerUi ();

        if ( radio.audioService != null && radio.isPlayingThisPlaylist () ) {
            if ( radio.audioService.getState () == PlaybackState.Paused ) {
                radio.timeUpdater.start();
            }
        }

        Playlist displayPlaylist;
        if ( radio.playlist != null && radio.audioService != null ) {
            displayPlaylist = radio.audioService.getPlaylist ();
            // A missing or empty service playlist is given radio's own. A different non-empty one
            // is left untouched, and radio keeps its list.
            if ( displayPlaylist == null || displayPlaylist.size () == 0 ) {
                radio.audioService.setPlaylist ( radio.playlist );
                radio.audioService.refreshPlaylist ();
                radio.audioService.setAutoResume ( false );
            } else if ( radio.playlist.matches ( displayPlaylist ) ) {
                // After this, radio and the adapter hold the same Playlist object as the service.
                radio.playlist = displayPlaylist;
                radio.audioService.refreshPlaylist ();
                radio.audioService.setAutoResume ( false );
                PlaylistAdapter adapter = ( PlaylistAdapter ) radio.getListAdapter ();
                if ( adapter != null ) {
                    adapter.setPlaylist ( displayPlaylist );
                }
            }
            // initialSyncPending limits the list view update to the first connect that has both a
            // playlist and a service.
            if ( radio.initialSyncPending ) {
                radio.updateListView(radio.getListView());
                radio.initialSyncPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected ( ComponentName name ) {
        radio.serviceBound = false;
    }

}
