/*
 * Mirrors AudioService broadcasts onto the owning Radio93691 screen. State changes toggle the
 * play/pause buttons, the time blink and the title. Position updates move the seek bar and the
 * time text, now-playing text updates the title, and errors replace the title with their message.
 * Each broadcast is dropped unless the service is playing the activity's own playlist, so a
 * service busy with another list cannot overwrite this screen. The activity registers the receiver
 * in onStart and unregisters it in onStop, so nothing arrives while the screen is stopped.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio93691$AudioServiceReceiver extends BroadcastReceiver {

	final Radio93691 activity;

	public Radio93691$AudioServiceReceiver(Radio93691 radio93691)
	{
		activity = radio93691;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// isPlayingPlaylist is false while the service is unbound or holds a non-matching
		// playlist, so this one check gates all four actions below.
		if (!activity.isPlayingPlaylist())
			return;
		if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
			intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
			// PlaybackState.valueOf throws if the STATE extra is absent or names no constant.
			// Preparing and Stopped reset the time to 0:00, Paused starts the time blink, and
			// Playing, Preparing and Stopped stop it.
			switch (PlaybackState.valueOf(state))
			{
			case Preparing:
				if (activity.audioService != null)
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				if (activity.seekBar != null)
					activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
				break;

			case Stopped:
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.stopTimeBlink();
				// On stop the title is cleared only when it is not already the no-track string, so
				// a no-track message stays visible.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					activity.setTrackTitle("");
				break;

			case Playing:
				activity.updateNowPlaying();
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				break;

			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startTimeBlink();
				break;

			default:
				break;
			}
			// Every STATE_CHANGED broadcast, including the default case, ends by telling the list
			// adapter to redraw its rows.
			BaseAdapter playlistAdapter = (BaseAdapter)activity.getListAdapter();
			if (playlistAdapter != null)
				playlistAdapter.notifyDataSetChanged();
		} else
		if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action))
		{
			// Both branches format the position with TimeFormatter; the seek bar moves only when
			// it has been looked up, and onStop nulls it again.
			if (activity.seekBar != null)
			{
				int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			} else
			{
				int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
		} else
		if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
			// Missing or empty text becomes the no-track string. Otherwise, if the service is
			// stopped and the title is not the no-track string, the new text is replaced by an
			// empty title, which matches what the Stopped case leaves on screen.
			if (nowPlaying == null || nowPlaying.length() == 0)
				nowPlaying = activity.getString(R.string.no_track);
			else
			if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
					&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				nowPlaying = "";
			activity.setTrackTitle(nowPlaying);
		} else
		if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action))
		{
			// Reached only for ERROR, because TRACK_CHANGED is excluded by the condition above; a
			// null message leaves the title as it is.
			String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
			if (errorMessage != null)
				activity.setTrackTitle(errorMessage);
		}
	}
}
