/*
 * Connects a Radio93647 activity to its AudioService and reconciles their playlists. On connect it
 * stores the service, sets the bound flag and refreshes the now-playing view. When this playlist
 * is paused it also starts the progress timer. It then gives the activity's playlist to a service
 * that has none, or adopts a matching service playlist. Disconnect only clears the bound flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
    final Radio93647 radio;

    PlayerServiceConnection5(Radio93647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.isServiceBound = true;
        Radio93647.showsElapsedTime();
        radio.updateNowPlaying();
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused)) {
            Radio93647.startProgressTimer(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist takes the activity's playlist, with auto-resume set
            // from usesAudioCache().
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio93647.usesAudioCache());
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio93647.usesAudioCache());
                Radio93647.usesAudioCache();
                PlaylistAdapter trackAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (trackAdapter != null) {
                    trackAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio93647.usesAudioCache();
            if (radio.needsInitialLoad) {
                Radio93647.bindList(radio, radio.getListView());
                Radio93647.clearInitialLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.isServiceBound = false;
    }
}
