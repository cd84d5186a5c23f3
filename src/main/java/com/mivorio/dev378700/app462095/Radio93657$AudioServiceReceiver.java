/*
 * Turns the playback service's broadcasts into updates on the Radio93657 screen. State changes
 * switch between the play and pause buttons, reset the seek bar and time label, and start or stop
 * the blinking progress updater. Position broadcasts move the seek bar and the time, and
 * now-playing and error broadcasts set the track title. Every broadcast is dropped unless the
 * service is playing a playlist that matches the one the activity shows. The receiver reads and
 * writes the activity's package-private fields directly, so it has to be built with the live
 * activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93657$AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Activity whose fields this receiver updates; it is set once, in the constructor.
		 */
		final Radio93657 activity;

		public Radio93657$AudioServiceReceiver(Radio93657 activity)
		{
			this.activity = activity;
		}

        @Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
            // isPlayingThisPlaylist is false while the activity has no service or no playlist, so
            // broadcasts that arrive before the service connects are ignored.
            if (activity.isPlayingThisPlaylist())
            {
                if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action))
                {
                    String state = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the STATE extra is missing or is not a PlaybackState
                    // constant name, so the sender must always put a valid name in it.
                    PlaybackState s = PlaybackState.valueOf(state);

					switch (s)
					{
					case Playing:
						activity.updateProgressDisplay();
						activity.updatePlayPauseButtons(true);

						// Stopping the blink task and forcing the time view visible means a label
						// left hidden by a blink shows again once playback runs.
						if (activity.progressUpdater != null && activity.currentTimeView != null)
						{
							activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused starts the blink task, the same step PlaylistManagerReceiver
                        // takes when the user returns to a paused playlist.
                        if (activity.progressUpdater != null)
                        {
                            activity.progressUpdater.start();
                        }
						break;
					case Stopped:
                        // The seek bar is looked up again here because onStop sets it to null; a
                        // layout without R.id.seekbar leaves it null, and then only the time text
                        // is reset.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);

						if (activity.progressUpdater != null && activity.currentTimeView != null)
						{
							activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

						// The title is cleared only when it differs from the no-track string, so
						// that placeholder stays on screen after a stop.
						if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
                        break;
                    case Preparing:
						// Preparing shows the service's now-playing text and the pause button
						// before audio begins, and rewinds the seek bar and time to zero for the
						// new track.
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.currentTimeView != null)
						{
							activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

                        activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                    }

                    // Each state change redraws the list rows so that they reflect the new
                    // playback state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action))
                {
                    // SEEK_POSITION is in milliseconds and defaults to 0; the seek bar gets the
                    // raw millisecond value as its progress, and the time label gets the same
                    // value through TimeFormatter.
                    if (activity.seekBar != null)
                    {
                        int msec = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(msec);
                        activity.setCurrentTime(TimeFormatter.format(msec));
                    }
                    else
                    {
                        int msec = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                        activity.setCurrentTime(TimeFormatter.format(msec));
                    }
                }
                else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text becomes the no-track string. A real text is
                    // replaced by an empty one when the service is stopped and the current title
                    // is something other than no-track.
                    if (text == null || text.length() == 0)
                    {
                        text = activity.getString(R.string.no_track);
                    }
                    else
                    {
                        if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            text = "";
                        }
                    }
                    activity.setTrackTitle(text);
                }
                else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action))
                {
                    // Nothing to update for a track change.
                }
                else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action))
                {
                    String error = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                    // A missing error message leaves the current title as it is.
                    if (error != null)
                    {
                        activity.setTrackTitle(error);
                    }
                }
            }
		}
	}
