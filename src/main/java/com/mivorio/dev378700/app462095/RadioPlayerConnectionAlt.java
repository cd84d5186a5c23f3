/*
 * Connects a Radio93713 activity to the audio service and reconciles their playlists. On connect
 * it stores the service, updates the now-playing display, starts delayedTask if the service is
 * paused on this playlist, and then either adopts the service's matching playlist or gives its own
 * playlist to a service that has none. Disconnect only clears serviceBound.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnectionAlt implements ServiceConnection
{
    final Radio93713 radio;
    RadioPlayerConnectionAlt(final Radio93713 rd)
    {
        radio=rd;
    }
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        final ServiceBinder binder=(ServiceBinder)service;
        radio.audioService=(AudioService)binder.getService();
        radio.serviceBound=true;
        radio.updateNowPlaying();
        if (radio.audioService!=null && radio.isPlayingThisPlaylist())
        {
            // delayedTask is started only when the service is paused while playing this activity's
            // playlist.
            if (radio.audioService.getState()==PlaybackState.Paused)
            {
                radio.delayedTask.start();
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
                        // Using the service's instance keeps the activity, service and adapter on
                        // the same object; a service playlist that does not match is left
                        // unchanged.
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
                    // A null or empty service playlist is replaced. Example: if the service
                    // reports size 0 and the activity holds three items, the service receives
                    // those three items.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setAutoResume(false);
                }
                // The initial refresh needs both a playlist and a service, and the flag is cleared
                // afterwards so it runs only once.
                if (radio.needsInitialLoad)
                {
                    radio.refreshListView(radio.getListView());
                    radio.needsInitialLoad = false;
                }
            }
        }
    }
    public final void onServiceDisconnected(final ComponentName name)
    {
        // audioService keeps its reference after a disconnect, so only serviceBound shows that the
        // binding was lost.
        radio.serviceBound=false;
    }
}
