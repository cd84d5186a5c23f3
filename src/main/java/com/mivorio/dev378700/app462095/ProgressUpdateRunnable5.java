/*
 * Reads the service position and shows it on the seek bar and as formatted text. It reposts itself
 * with a 1000 ms delay only while isPlaying is true, so pausing or stopping ends the loop until
 * radio.positionUpdater is posted again.
 */
package com.mivorio.dev378700.app462095;

/**
 * Runnable that updates Radio93638's seek bar and current time text,
 * rescheduling itself every second while audio is playing.
 */
final class ProgressUpdateRunnable5 implements Runnable {

    final Radio93638 radio;

    ProgressUpdateRunnable5(Radio93638 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int currentTime = radio.audioService.getPosition();
                // A position of -1 shows 0:00 as text, while the seek bar is still given -1.
                if (currentTime != -1) {
                    radio.seekBar.setProgress(currentTime);
                    radio.setCurrentTimeText(TimeFormatter.format(currentTime));
                } else {
                    radio.seekBar.setProgress(currentTime);
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {

                // Without a seek bar, only the text is updated and the repost goes through
                // currentTimeView, which must then be non-null.
                int currentTime = radio.audioService.getPosition();
                if (currentTime != -1) {
                    radio.setCurrentTimeText(TimeFormatter.format(currentTime));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
