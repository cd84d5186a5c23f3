package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, hands the playlist over or takes it from the audio service, and then applies any
 * pending initial selection.
 */
final class AudioServiceConnection93714 implements ServiceConnection {
    final Radio93714 radio;

    AudioServiceConnection93714 (Radio93714 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        boolean flag = radio.audioServiceReady;
        radio.refreshControls();
        if (radio.audioService != null) {
            // A paused session is resumed on binding only if resume is enabled.
            if (radio.isResumeEnabled() && radio.audioService.getState() == PlaybackState.Paused)
                radio.resumePlayback();
            if (radio.playlist != null && radio.audioService != null) {
                Playlist playlist = radio.audioService.getPlaylist();
                // An empty or missing service playlist is replaced by this screen's playlist.
                if (playlist == null || playlist.size() == 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.playlistUpdated();
                    radio.audioService.setServiceStarted(Radio93714.audioServiceStarted);
                } else if (radio.playlist.hasSameSource(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.playlistUpdated();
                    radio.audioService.setServiceStarted(Radio93714.audioServiceStarted);
                    boolean flag2 = radio.audioServiceStarted;
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
                boolean flag1 = radio.audioServiceStarted;
                // The initial selection is applied only after the playlist is settled, then marked
                // done so it runs once.
                if (radio.initialSelectionPending) {
                    radio.applyInitialSelection();
                    radio.finishInitialSelection();
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService still holds the old reference.
        radio.serviceBound = false;
    }
}
