/*
 * Adopts playlists produced by the Radio93693_PlaylistManager service and lines them up with what
 * AudioService is playing. On PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the list from the
 * manager's static getCurrentPlaylist, applies the activity's playlist mode with repeat OFF,
 * stores it in the activity's playlist field, syncs it with the service through
 * syncPlaybackToPlaylist and redraws the list. PLAYLIST_NOT_LOADED starts an expansion, and an
 * ERROR carrying ERROR_EXPANDING hides the refresh spinner. Radio93693 registers this receiver in
 * onStart and unregisters it in onStop. It relies on the activity's package-private fields.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio93693 radio;

    public PlaylistManagerReceiver(Radio93693 audioActivity) {
        super();
        radio = audioActivity;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent
    ) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before radio.playlist is replaced, so that matches compares the service's
            // list with the old displayed list. Example: the service holds no list → true; the
            // service plays another activity's list → false; no service bound → false.
            boolean updatePlayback =
                radio.audioService != null
                && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(
                        radio.playlist
                    ));
            // Every adopted list starts with repeat OFF. The playlist mode comes from
            // getPlaylistMode, which still reads the old playlist at this point, so the user's
            // shuffle setting carries over.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loaded = Radio93693_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                // From here on, radio.playlist and the list passed to syncPlaybackToPlaylist are
                // the same object.
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                syncPlaybackToPlaylist(
                    radio.playlist
                );
                // Sets or swaps the adapter and restores the saved scroll position. On a first
                // launch it may also start track 0 through the initial sync.
                radio.updatePlaylistView(
                    radio.getListView()
                );
                // A loaded list is saved again through the manager. The expanded branch below does
                // not do this, because expandPlaylist already asks the manager to save after
                // expanding.
                radio.savePlaylist();
                // Hands the new list to the service only when the service had no list or was
                // playing the old displayed one.
                if (updatePlayback) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updatePlaybackUi();
                // With the service paused on this list, the seekUpdater task is started, as the
                // Paused state in AudioServiceReceiver does.
                if (radio.audioService != null
                        && radio.isPlaylistActive()
                        && radio.audioService.getState()
                        == PlaybackState.Paused) {
                    if (radio.seekUpdater != null) {
                        radio.seekUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                action
        )) {
            // The saved playlist is missing or bad; do a fresh reload
            radio.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                action
        )) {
            // Same check as in the loaded branch, made before the playlist field is replaced.
            boolean updatePlayback =
                radio.audioService != null
                && (radio.audioService.getPlaylist() == null
                      || radio.audioService.getPlaylist().matches(
                            radio.playlist
                      ));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // Expanded lists get the same mode handling and syncing as loaded ones, but they are
            // not saved here.
            Playlist expanded = Radio93693_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                syncPlaybackToPlaylist(
                    radio.playlist
                );
                radio.updatePlaylistView(
                    radio.getListView()
                );
                if (updatePlayback) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Hidden whether or not the manager returned a list, so the spinner never outlives the
            // expansion.
            radio.hideRefreshSpinner();
        } else if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
                action
        )) {
            // Nothing to do here
        } else if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra is the name of a PlaylistStatus constant. valueOf throws if the
            // name is not a constant. Only ERROR_EXPANDING causes any action.
            String status = intent.getStringExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS"
            );
            if (status != null) {
                PlaylistStatus errorStatus =
                    PlaylistStatus.valueOf(status);
                switch (errorStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Copies the service's position and playback state onto newPlaylist, then makes newPlaylist
     * the service's list. If the service's list matches the displayed playlist, only the state is
     * copied. If it matches neither the displayed list nor newPlaylist, the method returns without
     * touching the service. Otherwise the current index is found by the service's index, then by
     * item, then by URL. Nothing happens when the service is unbound or newPlaylist is null.
     */
    private void syncPlaybackToPlaylist(Playlist newPlaylist) {
        // Try to set up the playing index based on the item the
        // service is playing.  If no such track exists, we'll just leave
        // the playlist in its reset state.
        if (radio.audioService != null
                && newPlaylist != null) {
            Playlist serviceList =
                radio.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // First try to sync based on identity
                if (!serviceList.matches(radio.playlist)) {
                    // Give up unless the new list matches the
                    // service's one
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    // Trusts the service's own index only when it points at the item the service
                    // reports as current. An index of -1 or a different item forces a search.
                    int matchIndex =
                        serviceList.getCurrentIndex();
                    boolean syncPlaylist =
                        matchIndex == -1
                        || !AudioItem.isSame(
                            serviceList.getItem(matchIndex),
                            radio.audioService.getCurrentItem()
                        );
                    if (syncPlaylist) {
                        // The service's list doesn't hold the
                        // active track at its current index,
                        // so we have to find it another way
                        AudioItem currentItem =
                            radio.audioService.getCurrentItem();
                        // With no current item the index becomes -1. isValidIndex rejects -1, so
                        // newPlaylist keeps its reset position.
                        if (currentItem != null) {
                            matchIndex =
                                newPlaylist.indexOf(currentItem);
                            // Example: the item is not found by identity but its URL occurs at
                            // position 4, so index 4 becomes current.
                            if (matchIndex == -1) {
                                // Fall back to the item's location
                                matchIndex =
                                    newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            matchIndex = -1;
                        }
                    }
                    // An invalid index, such as -1 or past the end, leaves the current index as it
                    // was.
                    if (newPlaylist.isValidIndex(matchIndex)) {
                        // Set up the new playlist's current item
                        newPlaylist.setCurrentIndex(matchIndex);
                    }
                }

                // Set the new playlist's playback state to match
                newPlaylist.setPlaybackState(
                    radio.audioService.getState()
                );
            }

            // Move the service playlist to the new list
            radio.audioService.setPlaylist(
                newPlaylist
            );
            // Reached whenever the service is bound, including when the service had no list of its
            // own.
            radio.audioService.refreshPlaylist();
        }
    }

}
