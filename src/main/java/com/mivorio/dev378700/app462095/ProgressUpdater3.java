/*
 * Refreshes the Radio93698 position display once, and while the service plays it reposts the
 * activity's positionUpdater one second later. With a seek bar, the bar and the time text move
 * together and the bar schedules the next run. Without one, only the text changes and the
 * current-time view schedules it. Nothing happens while audioService is null.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater3 implements Runnable {
    final Radio93698 activity;
    ProgressUpdater3(Radio93698 activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // -1 means the service reports no position. The bar still receives -1 and the text
                // reads 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                // Once playback stops or pauses, nothing is reposted, so the loop ends until
                // someone posts it again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
                }
                // Returning here keeps the seek-bar path from also running the text-only path
                // below.
                return;
            }
            // Without a seek bar, only the time text is updated, with the same -1 rule.
            int position2 = this.activity.audioService.getPosition();
            if (position2 != -1) {
                this.activity.setCurrentTime(TimeFormatter.format(position2));
            } else {
                this.activity.setCurrentTime("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                this.activity.currentTimeView.postDelayed(this.activity.positionUpdater, 1000);
            }
        }
    }

}
