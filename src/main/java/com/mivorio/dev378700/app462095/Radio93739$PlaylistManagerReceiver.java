/*
 * Reacts to the playlist manager service's broadcasts for Radio93739: after a load or an expansion
 * it adopts the manager's current playlist into the activity, resets repeat mode to OFF while
 * keeping the shuffle mode, hands the playlist to the audio service and redraws the list. A failed
 * load starts an expansion, and the end of an expansion, or an ERROR_EXPANDING status, hides the
 * refresh progress. The new playlist is read from the static
 * Radio93739_PlaylistManager.getCurrentPlaylist, not from the intent extras.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93739$PlaylistManagerReceiver
    extends BroadcastReceiver
{
    final Radio93739 radio;
    
    public Radio93739$PlaylistManagerReceiver(Radio93739 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before radio.playlist is replaced, so it compares the service's playlist
            // with the old one; a service with no playlist also counts as using it.
            boolean serviceIsUsingThisPlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));

            // Repeat mode is forced OFF on each load, while getPlaylistMode, read before the swap,
            // carries over the old playlist's shuffle mode, else the service's, else SEQUENTIAL.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();

            Playlist currentPlaylist = Radio93739_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                radio.playlist = currentPlaylist;
                radio.playlist.setRepeatMode(repeatMode);

                radio.playlist.setPlaylistMode(mode);

                // syncServicePlaylist hands the playlist to a bound service keeping its current
                // track selected, unless the service holds a playlist that does not match; the
                // block below then hands it over again to a service that was using the old list.
                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());
                // Only the load path saves here; the expand path asks the manager to save through
                // the SAVE_AFTER_EXPANDING extra sent by expandPlaylist.
                radio.savePlaylist();

                if (serviceIsUsingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.updateNowPlaying();
                // A load that finds the service paused on this playlist restarts the progress
                // ticker, as the audio receiver's Paused branch does.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    if (radio.audioService.getState() == PlaybackState.Paused) {
                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so expand it
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as a load, but without saving or updateNowPlaying; the progress is hidden
            // even when the manager has no current playlist.
            boolean serviceIsUsingThisPlaylist = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist)));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();

            Playlist currentPlaylist = Radio93739_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                radio.playlist = currentPlaylist;
                radio.playlist.setRepeatMode(repeatMode);

                radio.playlist.setPlaylistMode(mode);

                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());

                if (serviceIsUsingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }

            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must name a PlaylistStatus constant, or valueOf throws; a missing
            // extra is skipped, and only ERROR_EXPANDING changes anything.
            String value = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (value != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(value);

                switch (status) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }
}
