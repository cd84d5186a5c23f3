/*
 * Updates the playback position shown by a Radio93645 and reposts itself every second while the
 * service is playing, so updates stop once playback stops. With a seek bar present, the bar moves
 * too. Without one, only the time text changes and the repost goes through currentTimeView.
 * Radio93645.timeText formats the position.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdaterAlt4 implements Runnable {
    final Radio93645 radio;

    ProgressUpdaterAlt4(Radio93645 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // getPosition returns -1 when there is no position. The text then shows 0:00, and
                // the bar is given -1, which ProgressBar clamps to its minimum.
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    String timeText = Radio93645.timeText(position);
                    Radio93645.showTimeText(this.radio, timeText);
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio93645.showTimeText(this.radio, "0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // The repost uses radio.timeUpdater rather than this, so the loop continues
                    // only if that field holds a runnable that posts again.
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
                }
            } else {
                Radio93645.nowPlayingFlag();

                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    String timeText = Radio93645.timeText(position);
                    Radio93645.showTimeText(this.radio, timeText);
                } else {
                    Radio93645.showTimeText(this.radio, "0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // currentTimeView must be non-null on this path, or the repost throws.
                    this.radio.currentTimeView.postDelayed(this.radio.timeUpdater, 1000L);
                }
            }
        }
    }
}
