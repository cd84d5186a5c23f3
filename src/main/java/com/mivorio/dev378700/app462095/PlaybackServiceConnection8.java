/*
 * Handles the bind to the playback service for Radio93706. It stores the service, refreshes the
 * now-playing display and starts the controls helper when a playlist is paused. It then reconciles
 * playlists: a matching service playlist replaces the activity's, and an empty or missing one is
 * replaced by the activity's. The first connection after resume also refreshes the list view.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8
implements ServiceConnection
{
    final Radio93706 radio;

    PlaybackServiceConnection8(Radio93706 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if(radio.audioService != null && radio.isPlayingFromPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.controlsHelper.start();
        // Without an activity playlist this returns early, so the first-resume list refresh is
        // skipped as well.
        if(radio.playlist == null || radio.audioService == null)
            return;
        Playlist playlist = radio.audioService.getPlaylist();
        if(playlist != null && playlist.size() != 0)
        {
            // adopt the service's copy of the same playlist
            if(radio.playlist.matches(playlist))
            {
                // The adapter is pointed at the same adopted object so the list and the service
                // share one playlist.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
        } else
        {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
            radio.audioService.setAutoResume(false);
        }
        // firstResume is cleared so only the first completed connection refreshes the list.
        if(radio.firstResume)
        {
            radio.refreshList(radio.getListView());
            radio.firstResume = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        radio.serviceBound = false;
    }
}
