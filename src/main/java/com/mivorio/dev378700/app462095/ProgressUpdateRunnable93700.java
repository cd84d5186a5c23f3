/*
 * Updates the elapsed-time text, and the seek bar when there is one, from the playback service's
 * position. While playback continues it reposts radio.positionUpdater one second later, so polling
 * stops once the service is no longer playing.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable93700 implements Runnable {
    final Radio93700 radio;

    ProgressUpdateRunnable93700(Radio93700 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 sets the seek bar to -1 and the text to 0:00. Any other value
                // is formatted by TimeFormatter.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // 1000 ms gives one update per second; the seek bar's handler carries the next
                    // run.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar, the elapsed view posts the next run, so it must be non-null
            // whenever playback is on.
            position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setElapsedText(TimeFormatter.format(position));
            } else {
                this.radio.setElapsedText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.elapsedTimeView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
