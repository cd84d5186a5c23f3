/*
 * Shows the playback position once per run and reposts radio.positionUpdater one second later
 * while the service is playing, so the updates stop once playback stops. Without the audio service
 * nothing happens.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable8 implements Runnable {
    ProgressUpdateRunnable8(Radio93655 helper) {
        radio = helper;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, while the seek bar still receives -1 as its
                // progress.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }

    private final Radio93655 radio;
}
