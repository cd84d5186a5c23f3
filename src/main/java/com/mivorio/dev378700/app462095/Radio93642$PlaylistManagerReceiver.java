/*
 * Handles playlist manager broadcasts by adopting the manager's current playlist into the activity
 * and pushing it into the audio service. The loaded and expanded broadcasts run the same steps.
 * The new playlist gets repeat off and the activity's shuffle mode. When the service holds a
 * different object with matching content, the service's playing item is found again in the new
 * playlist, first by item and then by URL, so the current position carries over. Only the loaded
 * branch saves the playlist and may restart the progress timer. The expanded branch and the
 * expanding error clear the refresh spinner, and a not-loaded broadcast makes the activity expand
 * the playlist instead.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Created in the activity's onStart. It reads and replaces the activity's playlist and
 * service-related fields directly.
 */
public class Radio93642$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio93642 activity;

    public Radio93642$PlaylistManagerReceiver(Radio93642 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            final AudioService service = activity.audioService;
            // Captured before activity.playlist is replaced. It is true when the service has no
            // playlist, or holds one matching the old playlist, which means the service was
            // following this screen.
            boolean playlistMode = service != null
                    && (service.getPlaylist() == null
                    || service.getPlaylist().matches(activity.playlist));
            // Repeat always restarts at off for a newly adopted playlist. The shuffle mode is read
            // before the swap, so it carries over from the old playlist, else from the service,
            // else defaults to SEQUENTIAL.
            final RepeatMode defaultRepeatMode = RepeatMode.OFF;
            final PlaylistMode defaultPlaylistMode = activity.getPlaylistMode();
            // The manager hands its result over through a static slot. When the slot is null the
            // whole branch is skipped and the activity keeps its playlist.
            final Playlist loadedPlaylist = Radio93642_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;

                activity.playlist.setRepeatMode(defaultRepeatMode);
                activity.playlist.setPlaylistMode(defaultPlaylistMode);
                // The labeled block lets a content mismatch jump straight out. That skips
                // setPlaylist, so the service keeps playing its own playlist.
                syncService:
                {
                    final Playlist currentPlaylist = activity.playlist;
                    if (activity.audioService != null) {
                        if (currentPlaylist != null) {
                            final Playlist servicePlaylist = activity.audioService.getPlaylist();
                            if (servicePlaylist != null) {
                                Playlist.checkState();
                                // When the service already holds this very object there is nothing
                                // to remap. Only the playback state is copied below.
                                if (!servicePlaylist.isSameInstance(activity.playlist)) {
                                    // the service keeps its own playlist when it plays another one
                                    if (!servicePlaylist.matches(currentPlaylist)) {
                                        break syncService;
                                    }
                                    // The service's index is trusted only if the item at that
                                    // index is the item the service is actually playing. Otherwise
                                    // the playing item is searched for in the new playlist.
                                    int servicePosition = servicePlaylist
                                            .getCurrentIndex();
                                    if (servicePosition == -1
                                            || !AudioItem.isSame(
                                            servicePlaylist
                                                    .getItem(servicePosition),
                                            activity.audioService
                                                    .getCurrentItem())) {
                                        final AudioItem serviceItem =
                                                activity.audioService
                                                        .getCurrentItem();
                                        if (serviceItem != null) {
                                            servicePosition = currentPlaylist
                                                    .indexOf(serviceItem);
                                            // fall back to matching by source
                                            if (servicePosition == -1) {
                                                servicePosition = currentPlaylist.indexOfUri(serviceItem.getUrl());
                                            }
                                        } else {
                                            // With no current item in the service the position is
                                            // -1, which the validity check below rejects.
                                            servicePosition = -1;
                                        }
                                    }
                                    // A position of -1 or out of range leaves the new playlist's
                                    // current index untouched. Example: the service plays item X
                                    // at its index 3, and X sits at 5 in the new list, so the
                                    // current index becomes 5.
                                    if (currentPlaylist.isValidIndex(servicePosition)) {
                                        currentPlaylist.setCurrentIndex(servicePosition);
                                    }
                                }
                                // Runs for both the same-instance case and the remapped case, so
                                // the adopted playlist reports the service's current state.
                                currentPlaylist.setPlaybackState(activity.audioService.getState());
                            }
                            // Reached whenever the service and playlist exist, including when the
                            // service had no playlist. The service then holds the newly adopted
                            // instance.
                            activity.audioService.setPlaylist(currentPlaylist);
                            activity.audioService.refreshPlaylist();
                        }
                    }
                }
                // Rebinds the list to the new playlist and restores the saved scroll. On a first
                // load it may auto-play track 0.
                activity.refreshListAdapter(activity.getListView());
                // Only the loaded branch writes the playlist back through the manager.
                activity.savePlaylist();
                // Uses the flag taken before the swap, so a service that was following the old
                // playlist is pointed at the new one.
                if (playlistMode) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                // updateNowPlaying does nothing unless the service now holds a playlist matching
                // the new one.
                activity.updateNowPlaying();
                if (activity.audioService != null
                        && activity.isServicePlayingPlaylist()) {
                    // Playback may already be paused when the new playlist arrives. The timer that
                    // the state receiver's Paused case would start is therefore started here
                    // directly.
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the activity builds one from its track
            // resources and asks the manager to expand it.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same adoption and service sync as the loaded branch, but without saving the playlist
            // or touching the progress timer.
            final AudioService service = activity.audioService;
            boolean playlistMode = service != null
                    && (service.getPlaylist() == null
                    || service.getPlaylist().matches(activity.playlist));
            final RepeatMode defaultRepeatMode = RepeatMode.OFF;
            final PlaylistMode defaultPlaylistMode = activity.getPlaylistMode();
            final Playlist loadedPlaylist = Radio93642_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(defaultRepeatMode);
                activity.playlist.setPlaylistMode(defaultPlaylistMode);
                syncService:
                {
                    final Playlist currentPlaylist = activity.playlist;
                    if (activity.audioService != null) {
                        if (currentPlaylist != null) {
                            final Playlist servicePlaylist = activity.audioService.getPlaylist();
                            if (servicePlaylist != null) {
                                Playlist.checkState();
                                if (!servicePlaylist.isSameInstance(activity.playlist)) {
                                    // the service keeps its own playlist when it plays another one
                                    if (!servicePlaylist.matches(currentPlaylist)) {
                                        // Content differs from the service's playlist, so the
                                        // service keeps its own.
                                        break syncService;
                                    }
                                    int servicePosition = servicePlaylist
                                            .getCurrentIndex();
                                    if (servicePosition == -1
                                            || !AudioItem.isSame(
                                            servicePlaylist
                                                    .getItem(servicePosition),
                                            activity.audioService
                                                    .getCurrentItem())) {
                                        final AudioItem serviceItem =
                                                activity.audioService
                                                        .getCurrentItem();
                                        if (serviceItem != null) {
                                            servicePosition = currentPlaylist
                                                    .indexOf(serviceItem);
                                            // fall back to matching by source
                                            if (servicePosition == -1) {
                                                servicePosition = currentPlaylist.indexOfUri(serviceItem.getUrl());
                                            }
                                        } else {
                                            servicePosition = -1;
                                        }
                                    }
                                    if (currentPlaylist.isValidIndex(servicePosition)) {
                                        currentPlaylist.setCurrentIndex(servicePosition);
                                    }
                                }
                                currentPlaylist.setPlaybackState(activity.audioService.getState());
                            }
                            activity.audioService.setPlaylist(currentPlaylist);
                            activity.audioService.refreshPlaylist();
                        }
                    }
                }
                activity.refreshListAdapter(activity.getListView());
                if (playlistMode) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager produced no playlist, so the spinner started by
            // expandPlaylist is cleared either way.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String extra = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (extra != null) {
                // The status extra must name a PlaylistStatus constant or valueOf throws. Only the
                // expanding error is acted on, by clearing the refresh spinner.
                final PlaylistStatus status = PlaylistStatus.valueOf(extra);
                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                }
            }
        }
    }
}
