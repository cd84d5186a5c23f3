/*
 * Updates the Radio93679 now-playing area and track list from the audio service broadcasts that
 * onStart registers it for: state changes, position ticks, now-playing text and errors. A
 * broadcast is ignored unless the activity shows the same playlist the service is playing, so a
 * service busy with another playlist never changes this screen. Each handler works through static
 * helpers on the activity, which look up their views lazily. A parsed state change also makes the
 * list adapter redraw its rows.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
* Receiver for audio playback
*
*/
public class Radio93679$AudioServiceReceiver extends BroadcastReceiver {

    final Radio93679 activity;

    public Radio93679$AudioServiceReceiver(Radio93679 activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // isPlayingThisPlaylist is false when either the service or the activity's playlist is
        // null, so broadcasts that arrive before binding completes are dropped.
        if (activity.isPlayingThisPlaylist()) {

            if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {

                String stateString = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name returns before the switch, so neither the
                // controls nor the list adapter are touched.
                if (stateString == null) {
                    return;
                }
                PlaybackState playerState;
                try {
                    playerState = PlaybackState.valueOf(stateString);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (playerState) {
                    // Playing refreshes position and title from the service, shows the pause
                    // button and stops the repeating timer; stopProgressTimer also sets the time
                    // view back to visible.
                    case Playing:
                        Radio93679.isAlbumArtShown();
                        Radio93679.isProgressShown();
                        this.activity.updateNowPlayingUi();
                        Radio93679.showPlayPauseButtons(this.activity, true);
                        Radio93679.stopProgressTimer(this.activity);
                        break;
                    case Paused:
                        Radio93679.showPlayPauseButtons(this.activity, false);
                        // The repeating timer runs only while paused; the Playing, Preparing and
                        // Stopped branches each stop it.
                        Radio93679.startProgressTimer(this.activity);
                        break;
                    case Preparing:
                        // The title is read from the service itself and the clock is reset to
                        // 0:00, so the previous track's elapsed time is not left showing while the
                        // next one prepares.
                        if (this.activity.m_audioService != null) {
                            Radio93679.showTrackTitle(this.activity, this.activity.m_audioService.getNowPlayingText());
                        }
                        Radio93679.showPlayPauseButtons(this.activity, true);
                        Radio93679.stopProgressTimer(this.activity);

                        // Set time to 0:00
                        if (this.activity.m_seekBar != null) {
                            this.activity.m_seekBar.setProgress(0);
                        }
                        Radio93679.showCurrentTime(this.activity, "0:00");
                        break;

                    case Stopped:
                        // Set time to 0:00
                        Radio93679.resetProgress(this.activity);
                        Radio93679.showPlayPauseButtons(this.activity, false);
                        Radio93679.stopProgressTimer(this.activity);

                        // The title is cleared only when it differs from the "no track" text, so
                        // that placeholder stays visible after a stop.
                        if (activity.m_statusText != null
                                && !activity.m_statusText.equals(activity
                                .getString(R.string.no_track))) {
                            // Clear title
                            Radio93679.showTrackTitle(activity, "");
                        }
                        break;

                    default:
                        // Do nothing
                        break;
                }
                // Rows show the current track and its state, so the adapter redraws after every
                // parsed state, including states that fall to the default branch.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.m_seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0 and shows as TimeFormatter formats
                    // it; without a seek bar, only the time text changes.
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    this.activity.m_seekBar.setProgress(position);
                    Radio93679.showCurrentTime(this.activity, Radio93679.formatTime(position));
                } else {
                    Radio93679.isProgressShown();
                    int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                    Radio93679.showCurrentTime(this.activity, Radio93679.formatTime(position));
                }
            } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio93679.isNowPlayingTextShown();
                String text = intent
                        .getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the "no track" placeholder. When the service reports Stopped
                // and the title shows something other than that placeholder, the incoming text is
                // replaced by an empty string, so a stopped player keeps a blank title.
                if (text == null || text.length() == 0) {
                    // Just show "No track"
                    text = this.activity.getString(R.string.no_track);
                } else if (this.activity.m_audioService != null
                        && this.activity.m_audioService.getState() == PlaybackState.Stopped
                        && this.activity.m_statusText != null
                        && !this.activity.m_statusText.equals(this.activity
                        .getString(R.string.no_track))) {
                    // Show empty string
                    text = "";
                }
                Radio93679.showTrackTitle(this.activity, text);
            } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                String error = intent
                        .getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the title as it was.
                if (error != null) {
                    Radio93679.showTrackTitle(this.activity, error);
                }
            }
        }
    }
}
