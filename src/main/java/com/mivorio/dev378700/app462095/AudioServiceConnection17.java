/*
 * Receives the audio service's bind and unbind callbacks for a Radio93653 activity. On connection
 * it stores the service taken from the ServiceBinder, marks it bound, refreshes the playback
 * display, and starts the progress timer when this playlist is paused. It then reconciles
 * playlists: an empty service playlist is filled from the activity, while a matching one replaces
 * the activity's copy and is given to the list adapter. Disconnection only clears the bound flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection17
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio93653.showsElapsedTime();
        radio.refreshPlaybackUi();
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio93653.startProgressTimer(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio93653.showsCacheStatus());
            } else
            if(radio.playlist.matches(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio93653.showsCacheStatus());
                Radio93653.showsCacheStatus();
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Radio93653.showsCacheStatus();
            // The list adapter is refreshed only while firstLoad is set, and clearFirstLoad keeps
            // later reconnections from repeating it.
            if(radio.firstLoad)
            {
                Radio93653.refreshListAdapter(radio, radio.getListView());
                Radio93653.clearFirstLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio93653 radio;

    AudioServiceConnection17(Radio93653 activity)
    {
        radio = activity;
    }
}
