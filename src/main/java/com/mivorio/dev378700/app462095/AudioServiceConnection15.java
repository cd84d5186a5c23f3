/*
 * Connects a Radio93644 screen to the audio playback service. On connect it stores the service,
 * refreshes the playback UI, starts blinking if a playlist is paused, and then reconciles the
 * screen's playlist with the service's. If the service has no playlist, the screen's playlist is
 * handed to it. If the two match, the screen adopts the service's instance and the list adapter is
 * pointed at it. On disconnect only the bound flag is cleared.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection15 implements ServiceConnection
{
  final Radio93644 radio;

  AudioServiceConnection15(Radio93644 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName,
      IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioService, otherwise these casts throw
    // ClassCastException.
    this.radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
    this.radio.bound = true;

    Radio93644.isTimeShown();

    this.radio.updatePlaybackUi();

    if ((null != this.radio.audioService) &&
        (this.radio.isPlayingPlaylist()) &&
        (this.radio.audioService.getState() == PlaybackState.Paused))
    {
      Radio93644.startBlinking(this.radio);
    }

    // Without both a screen playlist and a service there is nothing to reconcile, and the
    // initial-load refresh below is skipped too.
    if ((null == this.radio.playlist) || (null == this.radio.audioService))
    {
      return;
    }
    Playlist playingPlaylist = this.radio.audioService.getPlaylist();
    // An empty service playlist (size 0) is treated like a missing one, so the screen's playlist
    // is pushed to the service.
    if ((null == playingPlaylist) || (0 == playingPlaylist.size()))
    {
      this.radio.audioService.setPlaylist(this.radio.playlist);
      this.radio.audioService.refreshPlaylist();
      this.radio.audioService
          .setAutoResume(Radio93644.isCachingEnabled());
    }
    else if (this.radio.playlist.matches(playingPlaylist))
    {
      // After this the screen and the service refer to the same playlist object.
      this.radio.playlist = playingPlaylist;
      this.radio.audioService.refreshPlaylist();
      this.radio.audioService
          .setAutoResume(Radio93644.isCachingEnabled());

      Radio93644.isCachingEnabled();
      PlaylistAdapter adapter = (PlaylistAdapter) this.radio
          .getListAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playingPlaylist);
      }
    }
    Radio93644.isCachingEnabled();
    // On the initial load the list view is also refreshed, and then clearInitialLoad is called.
    if (this.radio.initialLoad)
    {
      Radio93644.refreshListFor(this.radio, this.radio.getListView());
      Radio93644.clearInitialLoad(this.radio);
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.bound = false;
  }
}
