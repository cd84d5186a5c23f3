/*
 * Receives the audio service's broadcasts and mirrors them onto the Radio93739 screen: seek
 * position, playback state, now-playing text and error messages. A broadcast is ignored unless the
 * activity's isPlayingThisPlaylist reports that the service is on the activity's playlist, so a
 * service busy with another playlist leaves this screen unchanged. The activity registers it in
 * onStart for the STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and
 * ERROR actions and unregisters it in onStop. The receiver writes the activity's package-private
 * fields and calls its helpers directly.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio93739$AudioServiceReceiver
    extends BroadcastReceiver
{
    /**
     * Activity whose views and fields this receiver updates; set once in the constructor.
     */
    final Radio93739 radio;
    
    public Radio93739$AudioServiceReceiver(Radio93739 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {

				// With a seek bar, the SEEK_POSITION extra drives both the bar and the time text;
				// without one only the text changes. The activity's seekBar is looked up only in
				// the Stopped branch below, so until a Stopped broadcast arrives this else branch
				// runs. A missing extra counts as position 0.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					radio.setTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0)));
				}
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for a track change
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must be the exact name of a PlaybackState constant: Enum.valueOf
                // throws NullPointerException when the extra is missing and
                // IllegalArgumentException for any other text.
                String value = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);

                PlaybackState state = PlaybackState.valueOf(value);
                
                // Update the user interface if the audio service is playing this playlist
                switch (state) {
                    // A new track is being prepared: the title comes from the service's
                    // now-playing text, the buttons switch to playing, and the seek bar and time
                    // restart at 0:00. The ticker is stopped and the time view forced VISIBLE
                    // because the ticker may have left it in another state.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        radio.updatePlayPauseButtons(true);

                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            // Stop blinking the time
                            radio.progressTicker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        
                        radio.setTimeText("0:00");
                        break;
                    }

                    // updateNowPlaying sets the time, schedules progressUpdater while playing and
                    // writes the title only when the title view is not cached.
                    case Playing: {
                        radio.updateNowPlaying();

                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            // Stop blinking the time when playback starts
                            radio.progressTicker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    
                    // Pausing starts the ticker and leaves the time view to it; the next
                    // Preparing, Playing or Stopped broadcast sets the view VISIBLE again.
                    case Paused: {
                        radio.updatePlayPauseButtons(false);

                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                        break;
                    }
                    
                    // This is the only place that assigns the activity's seekBar; the lookup still
                    // yields null when the layout has no seekbar view.
                    case Stopped: {
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title unless it already shows the no_track string, so a "no
                        // track" message survives a stop; for example a statusText of a song title
                        // becomes the empty string. A null statusText is left as it is.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }

                // After every state change the list adapter is told to redraw its rows; the cast
                // needs the adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                // A missing or empty title falls back to no_track. A real title arriving while the
                // service is stopped is blanked when the status shows anything but no_track, the
                // same rule as the Stopped branch above.
                if (title == null || title.length() == 0) {
                    title = radio.getString(R.string.no_track);
                }
                else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        title = "";
                    }
                }
                radio.setTrackTitle(title);
            }
            else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                
                // A missing message changes nothing; otherwise the error text replaces the title.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
