package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the activity and syncs the playlists once connected.
 */
final class AudioServiceConnection9
    implements ServiceConnection
{

    AudioServiceConnection9(Radio93715 radio93715)
    {
        radio = radio93715;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Assumes the binder is a ServiceBinder; any other binder throws ClassCastException here.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio93715.access$3700();
        radio.updateNowPlayingUi();
        // A paused service that is playing this playlist triggers this call on connect.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio93715.access$6300(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, is given the activity's playlist.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();
                AudioService audioservice = radio.audioService;
                Radio93715 owner = radio;
                audioservice.setMode(Radio93715.access$4400());
            } else
            if(radio.playlist.matches(playlist))
            {
                // When the playlists match, the service's instance replaces the local one so both
                // refer to the same object, and the adapter shows it too.
                radio.playlist = playlist;
                radio.audioService.reset();
                AudioService connectedService = radio.audioService;
                Radio93715 modeOwner = radio;
                connectedService.setMode(Radio93715.access$4400());
                Radio93715 adapterOwner = radio;
                Radio93715.access$4400();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio93715 syncOwner = radio;
            Radio93715.access$4400();
            // The initial sync runs only while this flag is set.
            if(radio.needsInitialSync)
            {
                Radio93715.access$6900(radio);
                Radio93715.access$7000(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The service reference is kept; only the bound flag is cleared.
        radio.serviceBound = false;
    }

    final Radio93715 radio;
}
