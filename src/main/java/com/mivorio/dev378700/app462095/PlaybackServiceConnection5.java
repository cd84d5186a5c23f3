/*
 * Connects Radio93652 to the playback service. On connect it stores the service, updates the UI,
 * resumes position updates for a paused session of this playlist, and reconciles the two
 * playlists. On disconnect it only clears the bound flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5
    implements ServiceConnection
{

    PlaybackServiceConnection5(Radio93652 radio93652)
    {
        radio = radio93652;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // The position updater starts only when the service is paused on this activity's own
        // playlist.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressUpdater.start();
        // The service has a non-empty list: a matching list is adopted, and a different one is
        // left as it is. The service has no list: the activity's list is pushed to it.
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // Adopt the service's copy when it holds the same list.
                if(radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    // Both adopting and pushing end with refreshPlaylist and setAutoResume(false),
                    // so the service state is the same either way.
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            }
            // A list update deferred until the service connected is done once here, and then the
            // flag is cleared.
            if(radio.pendingListSync)
            {
                radio.updateListView(radio.getListView());
                radio.pendingListSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the audioService reference stays on the activity.
        radio.serviceBound = false;
    }

    final Radio93652 radio;
}
