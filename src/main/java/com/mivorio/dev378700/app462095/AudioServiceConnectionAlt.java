/*
 * Binds the activity to the playback service and brings the activity's playlist in line with the
 * service's playlist. On connect it stores the service and the bound flag on the Radio93691
 * instance and updates the now-playing display. It starts the time blink when the service is
 * paused on this playlist. It then either gives an empty service playlist the activity's list or
 * adopts the service's matching list. On disconnect only serviceBound is cleared; audioService
 * keeps its last value.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection
{

    final Radio93691 radio;

    AudioServiceConnectionAlt(Radio93691 radio1)
    {
        super();
        this.radio = radio1; }

    public final void onServiceConnected(final ComponentName className, final IBinder binder)
    {
        // The binder must be a ServiceBinder from the same process; any other binder makes this
        // cast throw ClassCastException.
        this.radio.audioService = (AudioService)((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;

        // The now-playing update runs before the playlist sync, so it shows the service state as
        // found on connect.
        this.radio.updateNowPlaying();

        // The time blink starts only for a paused service that is playing this playlist, which
        // marks a paused position on screen.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() &&
                this.radio.audioService.getState() == PlaybackState.Paused)
        {
            this.radio.startTimeBlink();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist audioPlaylist = this.radio.audioService.getPlaylist();
            // A null or zero-size service playlist is treated as empty: the service takes the
            // activity's list and auto-resume is switched off.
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
                // From here the activity and the service share one Playlist instance; a
                // non-matching, non-empty service list is left unchanged.
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
                // The adapter is switched to the same instance so rows follow the service's list;
                // a null adapter is skipped.
                PlaylistAdapter listAdapter =
                        (PlaylistAdapter)this.radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(audioPlaylist);
                }
            }

            // initialLoad makes the list fill happen once; it is cleared afterwards so later
            // reconnects do not reload the list.
            if (this.radio.initialLoad) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.initialLoad = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        this.radio.serviceBound = false;
    }
}
