/*
 * Turns playback broadcasts from the audio service into updates of the Radio93677 screen: the seek
 * bar, the elapsed-time text, the play and pause buttons, the progress ticker and the track title.
 * The activity registers it in onStart and unregisters it in onStop. Every broadcast is ignored
 * unless the activity's playlist matches the one the service holds, so playback of another list
 * never touches this screen. It reads and writes the activity's package-private fields directly,
 * so those fields and this receiver must change together.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

public class Radio93677$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio93677 activity;

	public Radio93677$AudioServiceReceiver(final Radio93677 activity)
	{
		this.activity = activity;
	}

	@Override 
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		// isPlayingThisPlaylist needs a bound service, a non-null activity playlist and a match
		// between the two, so nothing is updated before the service connects.
		if(activity.isPlayingThisPlaylist())
		{			
			if("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");

				final int defaultValue = 0;
				final int playerTypeOrdinal = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", defaultValue);

				// Enum valueOf throws if the state extra is missing or is not an exact
				// PlaybackState name, so senders must always include a valid name.
				final PlaybackState state = PlaybackState.valueOf(stateText);
				switch(state)
				{
					case Stopped:
					{
						// onStop clears the cached seek bar, so it may have to be looked up again
						// here.
						if(activity.seekBar == null)
						{
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if(activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						// Passing false always shows the play button and hides the pause button.
						activity.updatePlayPauseButtons(false);
						// Stopping the ticker and then forcing the time view visible leaves the
						// elapsed time on screen, whatever visibility the ticker last set.
						if(activity.progressTicker != null)
						{
							final TextView timeView = activity.timeCurrentView;
							if(timeView != null)
							{
								activity.progressTicker.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}
						// The title is blanked only when it does not already show the no-track
						// text, so a no-track message survives a stop.
						if(activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing:
					{
						// updateNowPlayingUi re-reads title, position and play state from the
						// service and may schedule the one-second position updater.
						activity.updateNowPlayingUi();
						activity.updatePlayPauseButtons(true);
						if(activity.progressTicker != null)
						{
							final TextView timeView = activity.timeCurrentView;
							if(timeView != null)
							{
								activity.progressTicker.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
					case Paused:
					{
						activity.updatePlayPauseButtons(false);
						if(activity.progressTicker != null)
						{
							// The ticker runs only while paused; the Stopped, Playing and
							// Preparing branches stop it again.
							activity.progressTicker.start();
						}
						break;
					}
					case Preparing:
					{
						// While preparing, the title comes straight from the service and the
						// position display is reset to zero.
						AudioService audioService = activity.audioService;
						if(audioService != null)
						{
							final String text = audioService.getNowPlayingText();
							activity.setTrackTitle(text);
						}
						activity.updatePlayPauseButtons(true);
						if(activity.progressTicker != null)
						{
							final TextView timeView = activity.timeCurrentView;
							if(timeView != null)
							{
								activity.progressTicker.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}
						if(activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					}
					default:
						break;
				}
				
				// The cast relies on the list adapter being a BaseAdapter; restoreListState
				// installs a PlaylistAdapter. Redrawing lets the rows reflect the new state.
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action))
			{
				// A missing position extra counts as 0. The time text is updated whether or not
				// the seek bar has been found yet.
				final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
				SeekBar seekBarView = activity.seekBar;
				if(seekBarView != null)
				{
					seekBarView.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. A non-empty text is blanked
				// when the service is stopped and the title is not already the no-track text.
				if(text == null || text.length() == 0)
				{
					text = activity.getString(R.string.no_track);
				}
				else if(activity.audioService != null)
				{
					final PlaybackState state = activity.audioService.getState();
					if(state == PlaybackState.Stopped && activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						text = "";
					}
				}
				
				activity.setTrackTitle(text);
			}
			else if("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update for a track change.
			}
			else if("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action))
			{
				final String errorText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
				// Error broadcasts without a message leave the title as it is.
				if(errorText != null)
				{
					activity.setTrackTitle(errorText);
				}				
			}
		}
	}
}
