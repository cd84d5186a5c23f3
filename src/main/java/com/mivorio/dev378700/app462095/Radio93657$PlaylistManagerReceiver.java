/*
 * Handles the playlist manager service's broadcasts for the Radio93657 activity. A loaded or
 * expanded playlist is taken from the manager's static current-playlist slot, given repeat OFF and
 * the activity's current shuffle mode, receives the service's playback position, and is shown in
 * the list. If the service had no playlist or had one matching the old list, the service is
 * switched to the new instance. A not-loaded result starts an expansion, which comes back later as
 * the expanded broadcast; the end of an expansion, or an expansion error, hides the refresh
 * spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93657$PlaylistManagerReceiver extends BroadcastReceiver
    {
        /**
         * Activity whose playlist, list and service fields this receiver updates.
         */
        final Radio93657 activity;

        public Radio93657$PlaylistManagerReceiver(Radio93657 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                boolean playingPlaylist = true;

                // Decided before activity.playlist is replaced, so the comparison is against the
                // old playlist. It stays true when the bound service holds no playlist, and is
                // false only when there is no service or the service holds a playlist that does
                // not match.
                if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().matches(activity.playlist)))
                {
                    playingPlaylist = false;
                }

                // Repeat is reset to OFF, and shuffle is reset to the value getPlaylistMode
                // returns.
                RepeatMode newMode = RepeatMode.OFF;
                // Read before the field swap, so the shuffle mode comes from the outgoing
                // playlist, or from the service, or falls back to SEQUENTIAL.
                PlaylistMode oldMode = activity.getPlaylistMode();

                // A null current playlist skips every update on this path, including the blink
                // start below.
                Playlist lp = Radio93657_PlaylistManager.getCurrentPlaylist();
                if (lp != null)
                {
                    activity.playlist = lp;
                    activity.playlist.setRepeatMode(newMode);
                    activity.playlist.setPlaylistMode(oldMode);

                    // Runs after the swap, so the new instance takes over the service's current
                    // index and playback state.
                    activity.transferPlaybackState(activity.playlist);

                    activity.refreshList(activity.getListView());
                    // Only the load path saves here; the expand path relies on the
                    // SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                    activity.savePlaylist();

                    if (playingPlaylist)
                    {
                        // playingPlaylist being true already means audioService was non-null in
                        // the check above.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }

                    activity.updateProgressDisplay();
                    if (activity.audioService != null
                        && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused)
                    {
                        // Blink the text if we have just navigated to a paused playlist
                        if (activity.progressUpdater != null)
                        {
                            activity.progressUpdater.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                     .equals(action))
            {
                // Expansion makes the manager rebuild the playlist from the resource arrays; the
                // result arrives as PLAYLIST_EXPANDED.
                activity.expandPlaylist();
            }
            else if ("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                     .equals(action))
            {
                boolean playingPlaylist = true;

                if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().matches(activity.playlist)))
                {
                    playingPlaylist = false;
                }

                RepeatMode newMode = RepeatMode.OFF;
                PlaylistMode oldMode = activity.getPlaylistMode();

                Playlist lp = Radio93657_PlaylistManager.getCurrentPlaylist();
                if (lp != null)
                {
                    activity.playlist = lp;
                    activity.playlist.setRepeatMode(newMode);
                    activity.playlist.setPlaylistMode(oldMode);

                    activity.transferPlaybackState(activity.playlist);

                    activity.refreshList(activity.getListView());

                    if (playingPlaylist)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }

                // The spinner is hidden even when no playlist came back.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_SAVED"
                     .equals(action))
            {
                // Nothing to do once the playlist is saved.
            }
            else if ("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws for a status name that is not a PlaylistStatus constant; of
                    // the valid statuses, only ERROR_EXPANDING changes anything here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus)
                    {
                    case ERROR_EXPANDING:
                        {
                            activity.hideRefreshProgress();
                            break;
                        }
                    default:
                        break;
                    }
                }
            }
        }
    }
