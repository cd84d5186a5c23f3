/*
 * Binds the audio service to a Radio93710 activity and reconciles their playlists once it
 * connects. On connect it stores the service, sets serviceBound and refreshes the player UI. A
 * non-empty service playlist that matches the activity's replaces it and is shown in the list
 * adapter, while a missing or empty one is filled from the activity's playlist. On disconnect only
 * serviceBound is cleared, and audioService keeps its last value.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection
{
    final Radio93710 radio;

    AudioServiceConnection8(Radio93710 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder whose service is an AudioService; anything else makes
        // these casts throw ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio93710.access$3700();
        radio.refreshPlayerUi();
        if (radio.audioService != null)
        {
            if (radio.isServicePlayingPlaylist() &&
                    radio.audioService.getState() == PlaybackState.Paused)
            {
                Radio93710.access$6300(radio);
            }
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match leaves both playlists as they are.
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                if (radio.playlist.matches(servicePlaylist))
                {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(Radio93710.access$4400());
                    Radio93710.access$4400();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio93710.access$4400());
            }
            Radio93710.access$4400();
            if (radio.pendingListRestore)
            {
                Radio93710.access$2900(radio, radio.getListView());
                Radio93710.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }
}
