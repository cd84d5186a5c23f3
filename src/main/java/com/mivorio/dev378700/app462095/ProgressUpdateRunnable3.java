/*
 * Refreshes the playback position shown by Radio93739. While the audio service reports playing, it
 * reposts progressUpdater one second later, so the updates stop once playback halts. It drives
 * both the seek bar and the time text when a seek bar exists, and otherwise only the time text.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable3 implements Runnable {
    final Radio93739 radio;

    ProgressUpdateRunnable3(final Radio93739 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void run() {
        // While the audio service is unbound, nothing is updated and nothing is rescheduled.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                // get current progress
                final int msec = this.radio.audioService.getPosition();
                // update the seek bar
                if (msec != -1) {
                    // A position of -1 shows "0:00", while the seek bar still receives -1.
                    this.radio.seekBar.setProgress(msec);
                    this.radio.setTimeText(TimeFormatter.format(msec));
                } else {
                    this.radio.seekBar.setProgress(msec);
                    this.radio.setTimeText("0:00");
                }
                // update again if playing
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000l);
                }
            } else {
                final int currentPosition = this.radio.audioService.getPosition();
                // update the time display
                if (currentPosition != -1) {
                    this.radio.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    this.radio.setTimeText("0:00");
                }
                // update again if playing
                if (this.radio.audioService.isPlaying()) {
                    // Without a seek bar, the repost goes through timeCurrentView instead.
                    this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000l);
                }
            }
        }
    }
}
