/*
 * Applies the playlist manager's results to the owning activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's static current playlist, gives it the activity's
 * playback mode and RepeatMode.OFF, merges in the audio service's current track and state, rebinds
 * the list and, where the service has no playlist or the same one, hands it to the service. LOADED
 * also saves the playlist and refreshes the playback UI. NOT_LOADED starts an expansion, whose
 * outcome comes back as EXPANDED or ERROR. Both EXPANDED and an ERROR_EXPANDING status hide the
 * refresh progress.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Receives intents from the playlist manager service.
*/
public class Radio93668$PlaylistManagerReceiver extends BroadcastReceiver {
/**
 * Set once by the constructor; every branch writes into this activity's playlist, list and service
 * fields.
 */
final Radio93668 activity;

public Radio93668$PlaylistManagerReceiver(Radio93668 audioActivity) {
 super();
 activity = audioActivity;
}

@Override
public void onReceive(Context context, Intent intent) {
 final String action = intent.getAction();
 if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	 // hand the new playlist to the audio service if it has none or already plays this playlist:
	 boolean restartSameTrack = activity.audioService != null
			 && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
	 RepeatMode repeatMode = Radio93668.access$4700();
	 // getPlaybackMode reads activity.playlist, so it must run before that field is replaced
	 // below; otherwise the new playlist would simply keep its own mode.
	 PlaylistMode playlistMode = activity.getPlaybackMode();
	 // restartSameTrack was computed against the old activity.playlist, before the replacement
	 // below, so the service is only handed the new list when it had none or was playing the
	 // previous one.
	 final Playlist managerPlaylist = Radio93668_PlaylistManager.getCurrentPlaylist();
	 if (managerPlaylist != null) {
		 activity.playlist = managerPlaylist;
		 activity.playlist.setRepeatMode(repeatMode);
		 activity.playlist.setPlaylistMode(playlistMode);
		 // access$3500 copies the service's current index and playback state into the new playlist
		 // before passing it on, so the list marks the track that is actually playing.
		 Radio93668.access$3500(activity, activity.playlist);
		 Radio93668.access$2900(activity, activity.getListView());
		 // Only the LOADED path saves; EXPANDED relies on the manager saving after expansion.
		 activity.savePlaylist();
		 if (restartSameTrack) {
			 activity.audioService.setPlaylist(activity.playlist);
			 activity.audioService.refreshPlaylist();
		 }
		 Radio93668.access$3000();
		 Radio93668.access$3700();
		 activity.refreshPlaybackUi();
		 // When the service is paused on this playlist, the time display starts blinking again
		 // after the list was rebuilt.
		 if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
			 Radio93668.access$6300(activity);
		 }
		 Radio93668.access$4400();
	 }
 } else if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	 // No saved playlist could be loaded, so it is built again from the resource arrays.
	 activity.expandPlaylist();
 } else if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	 // hand the new playlist to the audio service if it has none or already plays this playlist:
	 boolean restartSameTrack = activity.audioService != null
			 && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
	 RepeatMode repeatMode = Radio93668.access$4700();
	 PlaylistMode playlistMode = activity.getPlaybackMode();
	 final Playlist managerPlaylist = Radio93668_PlaylistManager.getCurrentPlaylist();
	 if (managerPlaylist != null) {
		 activity.playlist = managerPlaylist;
		 activity.playlist.setRepeatMode(repeatMode);
		 activity.playlist.setPlaylistMode(playlistMode);
		 Radio93668.access$3500(activity, activity.playlist);
		 Radio93668.access$2900(activity, activity.getListView());
		 if (restartSameTrack) {
			 activity.audioService.setPlaylist(activity.playlist);
			 activity.audioService.refreshPlaylist();
		 }
		 Radio93668.access$4400();
	 }
	 // Runs even when the manager holds no playlist, so the progress indicator never stays on
	 // after an expansion finishes.
	 activity.hideRefreshProgress();
 } else if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	 // nothing to do here
 } else if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.ERROR".equals(action)) {
	 String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
	 if (statusName != null) {
		 // valueOf throws IllegalArgumentException for a status name that is not a PlaylistStatus
		 // constant.
		 PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
		 switch (playlistStatus) {
			 case ERROR_EXPANDING:
				 activity.hideRefreshProgress();
				 break;
			 default:
				 break;
		 }
	 }
 }
}
} // end custom audio playlist manager service BroadcastReceiver
