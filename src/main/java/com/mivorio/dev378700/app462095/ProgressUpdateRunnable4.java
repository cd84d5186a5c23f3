/*
 * Updates the seek bar and elapsed-time text from the playback service's position. While playing
 * it reposts progressUpdater every 1000 ms, so the ticker stops by itself once playback stops. A
 * null service ends it at once.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable4
    implements Runnable {

    ProgressUpdateRunnable4(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // -1 is treated as no position: the seek bar still receives -1, but the text shows
                // 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setElapsedText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                // Without a seek bar only the text is updated, and the time view hosts the repost
                // instead.
                int position = radio.audioService.getPosition();
                if (position != -1)
                    radio.setElapsedText(TimeFormatter.format(position));
                else
                    radio.setElapsedText("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    final Radio93636 radio;
}
