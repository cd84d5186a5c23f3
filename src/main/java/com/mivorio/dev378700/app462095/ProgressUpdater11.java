/*
 * Updates the playback position shown by a Radio93633 and reposts itself every second while the
 * service is playing, so updates stop once playback stops. With a seek bar present, the bar moves
 * too. Without one, only the time text changes and the repost goes through timeCurrentView.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater11 implements Runnable {
    final Radio93633 radio;

    ProgressUpdater11(Radio93633 radio) {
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
                    String timeText = TimeFormatter.format(position);
                    this.radio.setTimeText(timeText);
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // The repost uses radio.progressUpdater rather than this, so the loop
                    // continues only if that field holds a runnable that posts again.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                }
            } else {

                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    String timeText = TimeFormatter.format(position);
                    this.radio.setTimeText(timeText);
                } else {
                    this.radio.setTimeText("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // timeCurrentView must be non-null on this path, or the repost throws.
                    this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
