/*
 * Applies the playlist manager service's results to the activity. On a load or an expansion, the
 * playlist is taken from Radio93704_PlaylistManager.getCurrentPlaylist() and given repeat OFF and
 * the activity's current mode. It is then installed as activity.playlist, handed to the audio
 * service and shown in the list. A failed load starts an expansion instead. Expansion results and
 * expansion errors also hide the refresh spinner that expandPlaylist shows.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93704$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio93704 activity;

    public Radio93704$PlaylistManagerReceiver(Radio93704 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it reflects the old state: the
            // service is synchronised only if it had no playlist or held the previous one, and
            // playback of an unrelated playlist is left alone.
            boolean currentPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlaylistMode still reads the previous playlist at this point, so the loaded
            // playlist inherits its shuffle or sequential mode.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio93704_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // A loaded playlist is saved again at once; the expanded branch below does not
                // call savePlaylist itself.
                activity.savePlaylist();

                if (currentPlaylist)
                {
                    // Synchronize the playlist in the player service with
                    // the playlist we just loaded.

                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updatePlaybackUi();

                if (activity.audioService != null && activity.isPlayingPlaylist())
                {
                    if (activity.audioService.getState() == PlaybackState.Paused)
                    {
                        if (activity.positionTicker != null)
                        {
                            // If the service is paused on this playlist the ticker is restarted,
                            // matching the paused handling in the audio service receiver.
                            activity.positionTicker.start();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No usable saved copy exists, so the playlist is rebuilt by expansion, which shows
            // the refresh spinner.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean currentPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio93704_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                if (currentPlaylist)
                {
                    // Synchronize the playlist in the player service with
                    // the playlist we just expanded.

                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs even when getCurrentPlaylist returned null, so the spinner stops after any
            // expansion reply.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do.
        }
        else if ("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String action2 = intent.getStringExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");

            if (action2 != null)
            {
                // The status extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING stops the spinner, and other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(action2);

                switch (status)
                {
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
