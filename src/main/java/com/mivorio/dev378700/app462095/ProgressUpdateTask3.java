/*
 * Refreshes the playback position from the audio service. While the service is playing, it reposts
 * owner.positionRunnable one second later, on the seek bar if there is one and otherwise on the
 * current-time view. It does nothing while the service is unbound, which ends the loop.
 */
package com.mivorio.dev378700.app462095;

/** A task which should be run periodically for updating the progress bars and time-displays. */
final class ProgressUpdateTask3 implements Runnable {
    final Radio93641 owner;

    ProgressUpdateTask3(final Radio93641 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                final int msec = owner.audioService.getPosition();
                // getPosition returns -1 when there is no position yet; the bar still receives -1
                // while the label shows 0:00.
                if (msec != -1) {
                    owner.seekBar.setProgress(msec);
                    owner.setCurrentTime(TimeFormatter.format(msec));
                } else {
                    owner.seekBar.setProgress(msec);
                    owner.setCurrentTime("0:00");
                }

                if (owner.audioService.isPlaying()) {
                    // Rescheduling only while playing ends the loop on pause or stop, so it must
                    // be started again from outside.
                    owner.seekBar.postDelayed(owner.positionRunnable, 1000);
                }
            } else {

                // Without a seek bar only the time label is updated, using the same -1 rule.
                int msec = owner.audioService.getPosition();

                if (msec != -1) {
                    owner.setCurrentTime(TimeFormatter.format(msec));
                } else {
                    // The service has not played anything yet
                    owner.setCurrentTime("0:00");
                }

                if (owner.audioService.isPlaying()) {
                    owner.currentTimeView.postDelayed(owner.positionRunnable, 1000);
                }
            }
        }
    }
}
