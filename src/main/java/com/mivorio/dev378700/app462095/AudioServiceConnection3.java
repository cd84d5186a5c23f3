/*
 * Binds the activity to the playback service and brings the activity's selected playlist in line
 * with whatever the service already holds. On connect it stores the service and the bound flag on
 * the Radio93690 instance and refreshes the playback display. It restarts the seek updater if this
 * playlist is paused. It then either gives an empty service playlist the activity's list or adopts
 * the service's matching list. On disconnect only the bound flag is cleared; the stored
 * audioService reference is kept.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{

    final Radio93690 radio;

    AudioServiceConnection3(Radio93690 radio1)
    {
        super();
        this.radio = radio1; }

    public final void onServiceConnected(final ComponentName className, final IBinder binder)
    {
        // The binder is cast to ServiceBinder, so it must be the service's own local binder or
        // this throws ClassCastException.
        this.radio.audioService = (AudioService)((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;

        // The display refresh runs before the playlist sync, so it reflects the service as it was
        // found on connect.
        this.radio.refreshPlaybackUi();

        // The seek updater is restarted only for a paused service that is playing this playlist;
        // playing and stopped states are not handled here.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() &&
            this.radio.audioService.getState() == PlaybackState.Paused)
        {
            this.radio.startSeekUpdater();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist audioPlaylist = this.radio.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty, so the service gets the
            // activity's list and auto-resume is turned off.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                //
                // Update empty audio playlist with selected list and initial track.
                //
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
            } else if (this.radio.playlist.matches(audioPlaylist)) {
                //
                // Update playlist to match current audio playlist.
                //
                this.radio.playlist = audioPlaylist;
                // The activity now holds the service's Playlist object, so both sides work on the
                // same instance; non-matching, non-empty service lists are left alone.
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
                // The adapter is pointed at the same instance so list rows follow the service's
                // list; a null adapter is skipped.
                PlaylistAdapter listAdapter =
                    (PlaylistAdapter)this.radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(audioPlaylist);
                }
            }

            // The list is filled only on the first connect after needsInitialLoad is set; clearing
            // it keeps later reconnects from reloading.
            if (this.radio.needsInitialLoad) {
                this.radio.updateList(this.radio.getListView());
                this.radio.needsInitialLoad = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        this.radio.serviceBound = false;
    }
}
