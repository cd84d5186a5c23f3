/*
 * Reacts to broadcasts from Radio93713_PlaylistManager, which hands its result over through the
 * static getCurrentPlaylist rather than inside the intent. On a loaded or expanded playlist the
 * receiver installs it as the activity's playlist with repeat OFF and the current playlist mode.
 * It then syncs it with the audio service, rebinds the list adapter and may give it to the
 * service. A failed load starts an expansion through expandPlaylist, which in turn leads to an
 * expanded broadcast. A failed expansion and every finished expansion remove the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93713$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio93713 radio;

    public Radio93713$PlaylistManagerReceiver(final Radio93713 aRadio)
    {
        super();
        radio = aRadio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so the check compares the service's
            // playlist with the old one. Example: the service holds no playlist, giving true; a
            // bound service with a different playlist gives false; no bound service gives false.
            boolean restartPlayback = radio.audioService == null ? false :
                    radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist);

            // Apply the repeat and playlist modes to the loaded playlist.
            Playlist aNewPlaylist;
            RepeatMode lRepeatMode = RepeatMode.OFF;
            // getPlaylistMode is read while radio.playlist still refers to the old playlist, so
            // the user's shuffle choice carries over to the new one.
            PlaylistMode lPlaylistMode = radio.getPlaylistMode();

            aNewPlaylist = Radio93713_PlaylistManager.getCurrentPlaylist();
            if (aNewPlaylist != null) {
                radio.playlist = aNewPlaylist;
                // Repeat is forced to OFF on every load, whatever mode the previous playlist had.
                radio.playlist.setRepeatMode(lRepeatMode);
                radio.playlist.setPlaylistMode(lPlaylistMode);

                // The newly loaded playlist could be playing, or been scheduled to play.
                // Copy the service's playing index to the new playlist.
                radio.syncWithServicePlaylist(radio.playlist);

                // Set list adapter to the new playlist.
                radio.refreshListView(radio.getListView());
                // The loaded playlist is written straight back through the manager, now carrying
                // the index and playback state copied from the service.
                radio.savePlaylist();

                // Only here is the new playlist pushed to the service when the service had none or
                // was playing the old equivalent list.
                if (restartPlayback) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.updateNowPlaying();
                // If this playlist is paused in the service, the repeating task is started again,
                // since no Paused broadcast comes with a load.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.delayedTask != null) {
                        radio.delayedTask.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand playlist from XML resources
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same handover as a load, but without savePlaylist: expandPlaylist asks the manager
            // to save after expanding.
            boolean restartPlayback = radio.audioService == null ? false :
                    radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist);

            Playlist aNewPlaylist;
            RepeatMode lRepeatMode = RepeatMode.OFF;
            PlaylistMode lPlaylistMode = radio.getPlaylistMode();

            aNewPlaylist = Radio93713_PlaylistManager.getCurrentPlaylist();
            if (aNewPlaylist != null) {
                radio.playlist = aNewPlaylist;
                radio.playlist.setRepeatMode(lRepeatMode);
                radio.playlist.setPlaylistMode(lPlaylistMode);

                radio.syncWithServicePlaylist(radio.playlist);

                radio.refreshListView(radio.getListView());

                if (restartPlayback) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager has no current playlist, so the spinner never stays up
            // after an expansion finishes.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Enum.valueOf throws for a status name that isn't a PlaylistStatus constant. Only
                // ERROR_EXPANDING is acted on, by removing the spinner; other statuses are
                // ignored.
                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {

                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                }
            }
        }
    }
}
