/*
 * Links a Radio93716 screen to the AudioService when the service connection is made. It stores the
 * service, marks it bound, refreshes the now-playing display and then reconciles playlists. An
 * empty or missing service playlist is replaced by the screen's. A matching one is adopted by the
 * screen and its PlaylistAdapter. Any other playlist stays as the service has it.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22
    implements ServiceConnection
{

    AudioServiceConnection22(Radio93716 radio93716)
    {
        radio = radio93716;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose getService returns an AudioService, or the
        // casts throw.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // This check comes before the playlist block, so it applies even when the screen has no
        // playlist.
        if(radio.audioService != null && radio.isPlayingFromPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressPoller.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService audioservice = radio.audioService;
                Radio93716 owner = radio;
                audioservice.setAutoResume(false);
            } else
            if(radio.playlist.matches(playlist))
            {
                // From here the screen holds the service's own Playlist object rather than its
                // copy, and autoresume is switched off just as when the playlist was pushed to the
                // service.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                AudioService connectedService = radio.audioService;
                Radio93716 modeOwner = radio;
                connectedService.setAutoResume(false);
                Radio93716 adapterOwner = radio;
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio93716 syncOwner = radio;
            // The list is refreshed only on the first connection that finds a playlist; while
            // playlist is null, firstResume stays set.
            if(radio.firstResume)
            {
                radio.refreshList(radio.getListView());
                radio.firstResume = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag changes on disconnect.
        radio.serviceBound = false;
    }

    final Radio93716 radio;
}
