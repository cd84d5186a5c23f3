/*
 * Reacts to playlist-manager broadcasts for the Radio93714 activity. A loaded or expanded
 * playlist, read from Radio93714_PlaylistManager.getCurrentPlaylist, replaces activity.playlist,
 * gets repeat mode OFF from access$4700 and the activity's current playlist mode, is synced with
 * the audio service and shown in the list, and a loaded one is also saved back. A not-loaded
 * result starts an expansion through activity.expandPlaylist, and an ERROR whose status is
 * ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93714$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Radio93714 activity;

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // True when the service is bound and either has no playlist or its playlist matches
            // the activity's old one; it must be computed before activity.playlist is replaced,
            // since afterwards the comparison would be against the new list.
            boolean audioservice_playlist = true;
            if (activity.audioService == null
                || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
            {
                audioservice_playlist = false;
            }
            // access$4700 always returns RepeatMode.OFF, so every reload resets repeat.
            RepeatMode new_repeat_mode = Radio93714.access$4700();
            // Read while activity.playlist is still the old list, so its shuffle setting carries
            // over to the new one.
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist playlist2 = Radio93714_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity and service unchanged.
            if (playlist2 != null)
            {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(new_repeat_mode);
                activity.playlist.setPlaylistMode(playlistmode);
                // access$3500 copies the service's current index and state into the new list when
                // the service plays it, then updateListView rebinds the adapter and restores the
                // saved scroll position.
                Radio93714.access$3500(activity, activity.playlist);
                Radio93714.access$2900(activity, activity.getListView());
                activity.savePlaylist();
                // The new list is pushed to the service only if the service was following the old
                // list, so a different list the service is playing is not replaced.
                if (audioservice_playlist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio93714.access$3000();
                Radio93714.access$3700();
                activity.updateNowPlayingUi();
                // A paused active list restarts the repeating updateTimer after the reload.
                if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    Radio93714.access$6300(activity);
                }
                Radio93714.access$4400();
            }
        } else
        if ("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            activity.expandPlaylist();
        } else
        if ("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            // Same check as for a loaded playlist; this branch differs only by not saving and by
            // hiding the refresh progress afterwards.
            boolean audioservice_playlist = true;
            if (activity.audioService == null
                || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
            {
                audioservice_playlist = false;
            }
            RepeatMode new_repeat_mode = Radio93714.access$4700();
            PlaylistMode playlistmode1 = activity.getPlaylistMode();
            Playlist playlist3 = Radio93714_PlaylistManager.getCurrentPlaylist();
            if (playlist3 != null)
            {
                activity.playlist = playlist3;
                activity.playlist.setRepeatMode(new_repeat_mode);
                activity.playlist.setPlaylistMode(playlistmode1);
                Radio93714.access$3500(activity, activity.playlist);
                Radio93714.access$2900(activity, activity.getListView());
                if (audioservice_playlist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio93714.access$4400();
            }
            // Runs even when playlist3 is null, so the spinner started by expandPlaylist is always
            // removed on this result.
            activity.hideRefreshProgress();
        } else
        if (!"com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s3 = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if (s3 != null)
            {
                // valueOf throws on a status name not in PlaylistStatus; only ERROR_EXPANDING has
                // an effect.
                switch (PlaylistStatus.valueOf(s3)) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public Radio93714$PlaylistManagerReceiver(Radio93714 radio)
    {
        super();
        activity = radio;
    }
}
