/*
 * Applies playlist manager results to the radio activity. A loaded or expanded playlist is taken
 * from the manager's shared current-playlist slot, given repeat OFF and the activity's playback
 * order, merged with the service's state through applyPlaylist and shown in the list. It is handed
 * to the service only when the service has no playlist or already holds a matching one. A failed
 * load starts an expansion, and an expansion or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93681$PlaylistManagerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Decides whether the playlist is handed to the service. It is cleared when the service is
        // unbound or holds a different playlist, so the service calls below only run with a
        // non-null service.
        boolean flag = true;
        String s = intent.getAction();
        if("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
                flag = false;
            // Repeat is reset to OFF for each playlist that arrives, whatever mode was set before.
            RepeatMode repeatmode = RepeatMode.OFF;
            PlaylistMode playlistmode = activity.getPlaybackOrder();
            Playlist playlist = Radio93681_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                activity.applyPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Only the loaded path writes the playlist back to the file here; expandPlaylist
                // asks the manager to save through its own extra.
                activity.savePlaylist();
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlaybackUi();
                // Restarts the repeating timer when the service has this playlist paused, as a
                // Paused broadcast would.
                if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    activity.startProgressTimer();
            }
        } else
        if("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            // When no saved playlist could be loaded, the activity asks the manager to expand the
            // track resources instead.
            activity.expandPlaylist();
        } else
        if("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
                flag = false;
            RepeatMode repeatmode1 = RepeatMode.OFF;
            PlaylistMode playlistmode1 = activity.getPlaybackOrder();
            Playlist playlist1 = Radio93681_PlaylistManager.getCurrentPlaylist();
            if(playlist1 != null)
            {
                activity.playlist = playlist1;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlaylistMode(playlistmode1);
                activity.applyPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager had no current playlist to apply.
            activity.hideRefreshProgress();
        } else
        if(!"com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s1 = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            if(s1 != null)
            {
                // valueOf throws if the status string is not a PlaylistStatus name; only
                // ERROR_EXPANDING leads to an action.
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
                switch(playliststatus)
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

    final Radio93681 activity;

    public Radio93681$PlaylistManagerReceiver(Radio93681 radio)
    {
        super();
        activity = radio;
    }
}
