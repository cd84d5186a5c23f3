/*
 * Turns playlist-manager broadcasts into playlist changes on the Radio93662 activity and its audio
 * service. On a loaded or expanded playlist, onReceive takes the manager's static current
 * playlist, resets its repeat mode, copies the shuffle mode, stores it in activity.playlist and
 * passes it through applyPlaylist. applyPlaylist carries the service's current track index and
 * playback state into it before handing it to the service. A playlist that failed to load triggers
 * an expansion, and expansion outcomes hide the refresh progress indicator.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93662$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio93662 activity;

    public Radio93662$PlaylistManagerReceiver(Radio93662 radio)
    {
        this.activity = radio;
    }

    // Hands the new playlist to the audio service, carrying over the current track and state.
    private static void applyPlaylist(Radio93662 activity, Playlist playlist) {
        // Without a service or a new playlist nothing happens. When the service has no playlist
        // yet, the new one is handed over directly without copying index or state.
        if ((activity.audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // onReceive passes activity.playlist itself, so this asks whether the service
                // already holds the very object just installed; if so, index carry-over is skipped
                // but the state is still copied.
                if (!servicePlaylist.isSameInstance(activity.playlist)) {
                    // A service playlist that does not match the new one is left alone: the method
                    // returns before setPlaylist.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service playlist's current index is reused only if the item there is the
                    // service's current item; otherwise that item is searched in the new playlist
                    // by item, then by URL. Example: index 3 holding the playing item keeps 3; if
                    // index 3 holds something else and the playing item sits at 5 in the new list,
                    // 5 is used. With no current item the index becomes -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = playlist.indexOf(audioItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(audioItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that isValidIndex rejects leaves the new playlist's current index
                    // as it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refreshPlaylist();
        }
    }

    public void onReceive(Context context, Intent intent) {
        boolean updateService = false;

        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService is decided before activity.playlist is replaced: it is true when the
            // service has no playlist or plays one matching the old playlist.
            if ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)))) {
                updateService = true;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlaylistMode still sees the old activity.playlist here, so the previous shuffle
            // mode carries over to the new playlist, while repeat is reset to OFF.
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio93662_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                applyPlaylist(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                // Only the loaded path saves the playlist back through the manager.
                activity.savePlaylist();

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updatePlaybackUi();
                // After a reload the ticker is restarted if this playlist is paused in the
                // service, as a Paused state broadcast would do.
                if ((activity.audioService != null) && (activity.isPlayingHere()) && (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.seekTicker != null) {
                        activity.seekTicker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expanding from resources; that request's outcome returns
            // as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)))) {
                updateService = true;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio93662_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                applyPlaylist(activity, activity.playlist);
                activity.updateListView(activity.getListView());

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

            }
            // The progress indicator is hidden even when the manager has no current playlist.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && ("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.ERROR".equals(action))) {
            // Reached only for the ERROR action, since the first test holds for every action but
            // PLAYLIST_SAVED. The STATUS extra must name a PlaylistStatus constant, and only
            // ERROR_EXPANDING has an effect.
            String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
