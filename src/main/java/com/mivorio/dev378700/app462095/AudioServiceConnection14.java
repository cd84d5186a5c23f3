/*
 * Connects the owning screen to the audio service once it binds. It stores the service, refreshes
 * the now-playing state, and restarts position updates when this screen's playlist is paused in
 * the service. It then reconciles the two playlists: an empty or missing service playlist is
 * replaced by the screen's, while a matching one is adopted by the screen and its list adapter.
 * Disconnecting only clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection14 implements ServiceConnection {
    final Radio93641 owner;

    AudioServiceConnection14(final Radio93641 context_p) {
        owner = context_p;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.serviceBound = true;

        owner.updateNowPlaying();

        // The position task starts only in the paused case, when the playing playlist is this
        // screen's own.
        if (owner.audioService != null && owner.isPlayingThisPlaylist()
                && owner.audioService.getState() == PlaybackState.Paused) {
            owner.positionTask.start();
        }

        // If the service is bound, we can check for current playlist
        if (owner.playlist != null && owner.audioService != null) {
            final Playlist servicePlaylist = owner.audioService.getPlaylist();

            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.setAutoResume(false);
            } else {
                // Check if the playlists can be merged together
                final boolean merged = owner.playlist.matches(servicePlaylist);
                // When the playlists don't match, nothing changes here, so the service keeps its
                // own playlist and the screen keeps its own.
                if (merged) {
                    // Use the merged playlist of the audio service
                    owner.playlist = servicePlaylist;
                    owner.audioService.refreshPlaylist();
                    owner.audioService.setAutoResume(false);

                    final PlaylistAdapter listAdapter = (PlaylistAdapter) owner.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            // initialLoad limits the list view refresh to the first connection that arrives with
            // both a playlist and a service present.
            if (owner.initialLoad) {
                owner.updateListAdapter(owner.getListView());
                owner.initialLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        owner.serviceBound = false;
    }

}
