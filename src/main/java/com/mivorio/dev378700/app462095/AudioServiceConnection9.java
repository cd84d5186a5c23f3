/*
 * Links a Radio93715 screen to the AudioService when the connection is made: it stores the
 * service, marks it bound and refreshes the now-playing display. It then brings the two playlists
 * in line. If the service has no tracks, it receives the screen's playlist. If the service's
 * playlist matches, the screen and its PlaylistAdapter switch to the service's instance. A
 * different playlist is left untouched.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9
    implements ServiceConnection
{

    AudioServiceConnection9(Radio93715 radio93715)
    {
        radio = radio93715;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The casts assume the binder is a ServiceBinder wrapping an AudioService.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // Evaluated before the playlist check, so throttle can start even when the screen has no
        // playlist.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.throttle.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService audioservice = radio.audioService;
                Radio93715 owner = radio;
                audioservice.setAutoResume(false);
            } else
            if(radio.playlist.matches(playlist))
            {
                // The screen now shares the service's Playlist object; autoresume is turned off in
                // this branch as in the push branch above.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                AudioService connectedService = radio.audioService;
                Radio93715 modeOwner = radio;
                connectedService.setAutoResume(false);
                Radio93715 adapterOwner = radio;
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio93715 syncOwner = radio;
            // needsInitialSync limits the list refresh to the first connection that has a
            // playlist; while playlist is null, the flag stays set.
            if(radio.needsInitialSync)
            {
                radio.refreshList(radio.getListView());
                radio.needsInitialSync = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Disconnecting only clears the bound flag.
        radio.serviceBound = false;
    }

    final Radio93715 radio;
}
