package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with this screen's playlist.
 */
final class Radio93728PlaybackConnection implements ServiceConnection {

    final Radio93728 radio;

    Radio93728PlaybackConnection ( Radio93728 r ) {
        radio = r;
    }

    @Override
    public final void onServiceConnected ( ComponentName name, IBinder binder ) {
        // Assumes the binder is a ServiceBinder, otherwise the cast throws.
        radio.audioService = ( AudioService ) ( ( ServiceBinder ) binder ).getService ();
        radio.serviceBound = true;

        Radio93728.syncPlaybackState ();
        radio.updatePlayerUi ();

        if ( radio.audioService != null && radio.isPlayingThisPlaylist () ) {
            // A paused service restores the paused UI only for this playlist.
            if ( radio.audioService.getState () == PlaybackState.Paused ) {
                Radio93728.restorePausedState ( radio );
            }
        }

        Playlist displayPlaylist;
        if ( radio.playlist != null && radio.audioService != null ) {
            displayPlaylist = radio.audioService.getPlaylist ();
            // An empty service playlist is replaced by ours and reloaded.
            if ( displayPlaylist == null || displayPlaylist.size () == 0 ) {
                radio.audioService.setPlaylist ( radio.playlist );
                radio.audioService.reloadPlaylist ();
                radio.audioService.setSoundId ( Radio93728.getCurrentSoundId () );
            } else if ( radio.playlist.canReplaceWith ( displayPlaylist ) ) {
                radio.playlist = displayPlaylist;
                radio.audioService.reloadPlaylist ();
                radio.audioService.setSoundId ( Radio93728.getCurrentSoundId () );
                Radio93728.getCurrentSoundId ();
                PlaylistAdapter adapter = ( PlaylistAdapter ) radio.getListAdapter ();
                if ( adapter != null ) {
                    adapter.setPlaylist ( displayPlaylist );
                }
            }
            Radio93728.getCurrentSoundId ();
            // Initial load and list position restore run only while the pending flag is set.
            if ( radio.initialSyncPending ) {
                Radio93728.loadInitialPlaylist ( radio );
                Radio93728.restoreListPosition ( radio );
            }
        }
    }

    @Override
    public final void onServiceDisconnected ( ComponentName name ) {
        // Only the flag is cleared. The service reference stays set.
        radio.serviceBound = false;
    }

}
