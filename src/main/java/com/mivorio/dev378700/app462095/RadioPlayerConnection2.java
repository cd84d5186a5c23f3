/*
 * Connects a Radio93712 activity to the audio service and reconciles their playlists. On connect
 * it stores the service, refreshes the playback UI, starts the progress timer if the service is
 * paused on this playlist, and then either adopts the service's matching playlist or gives its own
 * playlist to a service that has none. Disconnect only clears serviceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection2 implements ServiceConnection
{
    final Radio93712 radio;

    RadioPlayerConnection2(final Radio93712 rd)
    {
        radio=rd;
    }
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        final ServiceBinder binder=(ServiceBinder)service;
        radio.audioService=(AudioService)binder.getService();
        radio.serviceBound=true;
        radio.updatePlaybackUi();
        if (radio.audioService!=null && radio.isServicePlayingPlaylist())
        {
            // The timer is started only when the service is paused while playing this activity's
            // playlist.
            if (radio.audioService.getState()==PlaybackState.Paused)
            {
                radio.progressTimer.start();
            }
        }
        if (radio.playlist!=null)
        {
            if (radio.audioService!=null)
            {
                final Playlist pl=radio.audioService.getPlaylist();
                if (pl!=null && pl.size()!=0)
                {
                    // Adopt the service's playlist when it holds the same content
                    if (radio.playlist.matches(pl))
                    {
                        // Taking the service's instance leaves the activity, service and adapter
                        // on one shared object; a service playlist that does not match is left as
                        // it is.
                        radio.playlist=pl;
                        radio.audioService.refreshPlaylist();
                        radio.audioService.setAutoResume(false);
                        final PlaylistAdapter adapter=(PlaylistAdapter)radio.getListAdapter();
                        if (adapter!=null)
                        {
                            adapter.setPlaylist(pl);
                        }
                    }
                }
                else
                {
                    // A null or empty service playlist is replaced. Example: an activity playlist
                    // of five items and a service playlist of size 0 leave the service holding
                    // those five items.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);
                }
                // The pending list update runs only when both a service and a playlist are
                // present, and the flag is then cleared so it does not run again.
                if (radio.pendingSync)
                {
                    radio.updateListAdapter(radio.getListView());
                    radio.pendingSync = false;
                }
            }
        }
    }
    public final void onServiceDisconnected(final ComponentName name)
    {
        // audioService is not cleared here, so after a disconnect it stays non-null while
        // serviceBound is false.
        radio.serviceBound=false;
    }
}
