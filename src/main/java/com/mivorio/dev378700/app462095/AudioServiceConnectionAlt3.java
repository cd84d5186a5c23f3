/*
 * Handles the audio service's bind and unbind callbacks for a Radio93646 activity. On connection
 * it records the service and the bound flag, updates the now-playing display, and then reconciles
 * the service's playlist with the activity's: an empty one is seeded from the activity, a matching
 * one is adopted by the activity and its list adapter, and any other is left alone. The list view
 * is refreshed once, while firstLoad is still set.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt3 implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A paused playback of this playlist blinks once the service is bound.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startBlinking();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service playlist is filled from the activity and auto-resume turned
            // off.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            } else
            if(radio.playlist.matches(playlist))
            {
                // When both playlists match, the activity keeps the service's instance and passes
                // that same instance to the adapter.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            if(radio.firstLoad)
            {
                radio.refreshList(radio.getListView());
                // Clearing the flag here stops later reconnections from refreshing the list again.
                radio.firstLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio93646 radio;

    AudioServiceConnectionAlt3(Radio93646 activity)
    {
        radio = activity;
    }
}
