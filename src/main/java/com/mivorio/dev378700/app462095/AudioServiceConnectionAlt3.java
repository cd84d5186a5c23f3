package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and brings the activity's playlist and the service's playlist into
 * agreement.
 */
final class AudioServiceConnectionAlt3 implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio93654.refreshServiceState();
        radio.refreshPlaybackUi();
        // A paused playback of this playlist resumes once the service is bound.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio93654.resumePausedPlayback(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service playlist is filled from the activity and given the saved repeat
            // mode.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.onPlaylistChanged();
                radio.audioService.setRepeatMode(Radio93654.getSavedRepeatMode());
            } else
            if(radio.playlist.sameContentAs(playlist))
            {
                // Matching contents make the activity adopt the service's instance so both share
                // one object; the adapter follows.
                radio.playlist = playlist;
                radio.audioService.onPlaylistChanged();
                radio.audioService.setRepeatMode(Radio93654.getSavedRepeatMode());
                Radio93654.getSavedRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Radio93654.getSavedRepeatMode();
            // First load runs only after the playlist is settled.
            if(radio.firstLoad)
            {
                Radio93654.beginFirstLoad(radio);
                Radio93654.finishFirstLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio93654 radio;

    AudioServiceConnectionAlt3(Radio93654 activity)
    {
        radio = activity;
    }
}
