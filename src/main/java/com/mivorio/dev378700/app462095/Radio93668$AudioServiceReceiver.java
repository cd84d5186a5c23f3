/*
 * Turns audio-service broadcasts into updates of the owning activity's track title, time text,
 * seek bar, play/pause buttons and list rows. Every broadcast is dropped unless
 * isPlayingThisPlaylist() holds, so a service busy with another playlist leaves this screen
 * unchanged. The intent action picks the branch. All view changes go through the activity's
 * package-visible fields and its static access$ helpers, so this receiver and the activity share
 * the statusText, seekBar and audioService state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
* Receives intents from the audio service.
*/
public class Radio93668$AudioServiceReceiver extends BroadcastReceiver {
/**
 * Set once by the constructor and read on every broadcast without a null check, so the receiver
 * must be created with a live activity.
 */
final Radio93668 activity;

public Radio93668$AudioServiceReceiver(Radio93668 audioActivity) {
 super();
 activity = audioActivity;
}

@Override
public void onReceive(Context context, Intent intent) {
 final String action = intent.getAction();
 if (this.activity.isPlayingThisPlaylist()) {
	 if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
		 // refresh the track time and play button:
		 final String playerState = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
		 int playerType = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
		 // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
		 // when the STATE extra is absent, so every STATE_CHANGED sender must supply a valid
		 // PlaybackState name.
		 final PlaybackState playbackState = PlaybackState.valueOf(playerState);
		 switch (playbackState) {
			 // Playing shows the pause button, stops any time blinking and reschedules the
			 // progress updates through refreshPlaybackUi; Paused keeps the play button and starts
			 // the time blinking instead.
			 case Playing:
				 Radio93668.access$3000();
				 Radio93668.access$3700();
				 this.activity.refreshPlaybackUi();
				 Radio93668.access$3600(this.activity, true);
				 Radio93668.access$5800(this.activity);
				 break;
			 case Paused:
				 Radio93668.access$3600(this.activity, false);
				 Radio93668.access$6300(this.activity);
				 break;
			 case Stopped:
				 Radio93668.access$6000(this.activity);
				 Radio93668.access$3600(this.activity, false);
				 Radio93668.access$5800(this.activity);
				 // On Stopped the title is cleared, unless it is null or already shows the
				 // no-track string, which is left in place.
				 if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
					 Radio93668.access$5500(this.activity, "");
				 break;
			 case Preparing:
				 // Preparing shows the service's now-playing text and resets the seek bar and time
				 // to the start before the new track reports a position.
				 if (this.activity.audioService != null)
					 Radio93668.access$5500(this.activity, this.activity.audioService.getNowPlayingText());
				 Radio93668.access$3600(this.activity, true);
				 Radio93668.access$5800(this.activity);
				 if (this.activity.seekBar != null)
					 this.activity.seekBar.setProgress(0);
				 Radio93668.access$5600(this.activity, "0:00");
				 break;
			 default:
				 break;
		 }

		 // Rows are redrawn after any state change so the list's current-track marking follows the
		 // player.
		 final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
		 if (listAdapter != null)
			 listAdapter.notifyDataSetChanged();
	 } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
		 // update the seek bar position and displayed time
		 if (this.activity.seekBar != null) {
			 // A missing SEEK_POSITION extra counts as position 0, which shows as the start of the
			 // track.
			 int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
			 this.activity.seekBar.setProgress(seekPosition);
			 Radio93668.access$5600(this.activity, Radio93668.access$2800(seekPosition));
		 } else {
			 Radio93668.access$3700();
			 int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
			 Radio93668.access$5600(this.activity, Radio93668.access$2800(seekPosition));
		 }
	 } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		 Radio93668.access$4000();
		 String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
		 // An empty or missing text falls back to the no-track string. When the service is stopped
		 // and the title currently shows something other than no-track, any new text clears the
		 // title instead.
		 if (nowPlayingText == null || nowPlayingText.length() == 0)
			 nowPlayingText = this.activity.getString(R.string.no_track);
		 else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped &&
				 this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
			 nowPlayingText = "";
		 Radio93668.access$5500(this.activity, nowPlayingText);
	 } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
		 // nothing to do here
	 } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
		 // Errors without a message leave the title unchanged.
		 String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
		 if (errorMessage != null)
			 Radio93668.access$5500(this.activity, errorMessage);
	 }
 }
}
} // end custom audio service BroadcastReceiver
