/*
 * Tick that copies the audio service's playback position into the elapsed-time text, and into the
 * seek bar when one exists. It then reposts progressUpdater after one second while playback
 * continues. Nothing runs when the service is null.
 */
package com.mivorio.dev378700.app462095;

final class ProgressRunnable2 implements Runnable {
    final Radio93647 radio;

    ProgressRunnable2(Radio93647 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 shows as 0:00 rather than a formatted time.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    Radio93647.updateTimeText(radio, Radio93647.formatTime(i));
                } else {
                    radio.seekBar.setProgress(i);
                    Radio93647.updateTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                Radio93647.showsElapsedTime();
                int i = radio.audioService.getPosition();
                if (i != -1) {
                    Radio93647.updateTimeText(radio, Radio93647.formatTime(i));
                } else {
                    Radio93647.updateTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
