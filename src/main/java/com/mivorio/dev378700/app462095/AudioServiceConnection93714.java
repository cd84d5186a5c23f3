/*
 * Binds a Radio93714 activity to its playback service and, once connected, reconciles the
 * activity's playlist with the one the service holds. On connect it stores the service, marks it
 * bound and refreshes the now-playing display. It then either hands the activity's playlist to a
 * service that has none, or adopts the service's playlist when the two match and pushes it into
 * the list adapter. A disconnect only clears the bound flag, and audioService keeps its last
 * value.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection93714 implements ServiceConnection {
    final Radio93714 radio;

    AudioServiceConnection93714 (Radio93714 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        boolean flag = Radio93714.access$3700();
        radio.updateNowPlayingUi();
        if (radio.audioService != null) {
            // The access$6300 step runs only when the activity reports an active playlist and the
            // service is in the Paused state.
            if (radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused)
                Radio93714.access$6300(radio);
            if (radio.playlist != null && radio.audioService != null) {
                Playlist playlist = radio.audioService.getPlaylist();
                // A null or zero-size service playlist counts as empty, so the activity's own
                // playlist is installed, refreshed and given the auto-resume setting.
                if (playlist == null || playlist.size() == 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(Radio93714.access$4400());
                } else if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(Radio93714.access$4400());
                    boolean flag2 = Radio93714.access$4400();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    // The adapter may not exist yet, so it is updated only when getListAdapter
                    // returns one.
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
                boolean flag1 = Radio93714.access$4400();
                // A pending initial selection is handled only after the playlist has been settled
                // above.
                if (radio.initialSelectionPending) {
                    Radio93714.access$2900(radio, radio.getListView());
                    Radio93714.access$7000(radio);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }
}
