/*
 * Updates the Radio93699 progress display once, and while the service is playing reposts
 * progressUpdater with a 1000 ms delay. The seek bar and time text move together when the bar
 * exists. Otherwise only the text updates and timeCurrentView carries the repost. A null
 * audioService makes the run do nothing.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdaterTwo implements Runnable {
    final Radio93699 activity;
    ProgressUpdaterTwo(Radio93699 activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 marks no known position. The bar is set to -1 and the text to
                // 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText("0:00");
                }
                // The loop lives only while playing; a paused or stopped service ends it, and a
                // new post is needed to restart it.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
                // Prevents the text-only branch from running a second time.
                return;
            }
            // With no seek bar, only the text changes, and -1 again maps to 0:00.
            int position2 = this.activity.audioService.getPosition();
            if (position2 != -1) {
                this.activity.setTimeText(TimeFormatter.format(position2));
            } else {
                this.activity.setTimeText("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                this.activity.timeCurrentView.postDelayed(this.activity.progressUpdater, 1000);
            }
        }
    }

}
