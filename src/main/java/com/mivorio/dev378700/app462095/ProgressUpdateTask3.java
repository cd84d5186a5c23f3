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
            if (owner.progressBar != null) {
                final int msec = owner.audioService.getPosition();
                // -1 means the service has not played anything yet; the bar still receives -1 but
                // the text shows 0:00.
                if (msec != -1) {
                    owner.progressBar.setProgress(msec);
                    owner.capturePositionData(Radio93641.getTimeText(msec));
                } else {
                    owner.progressBar.setProgress(msec);
                    owner.capturePositionData("0:00");
                }

                if (owner.audioService.isPlaying()) {
                    // Re-posts itself every second only while playing, so updating stops on pause
                    // or stop and must be started again.
                    owner.progressBar.postDelayed(owner.progressUpdateTask, 1000);
                }
            } else {
                // With no progress bar the time view is used for scheduling; it is dereferenced
                // without a null check.
                Radio93641.refreshState();

                int msec = owner.audioService.getPosition();

                if (msec != -1) {
                    owner.capturePositionData(Radio93641.getTimeText(msec));
                } else {
                    // The service has not played anything yet
                    owner.capturePositionData("0:00");
                }

                if (owner.audioService.isPlaying()) {
                    owner.timeView.postDelayed(owner.progressUpdateTask, 1000);
                }
            }
        }
    }
}
