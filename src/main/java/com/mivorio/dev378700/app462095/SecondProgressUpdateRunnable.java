/*
 * Copies the playback service's position into the seek bar and the current-time text. While
 * playing it reposts positionUpdater every 1000 ms, so updates stop on their own once playback
 * stops. Nothing happens without a service.
 */
package com.mivorio.dev378700.app462095;

final class SecondProgressUpdateRunnable
    implements Runnable {

    SecondProgressUpdateRunnable(Radio93637 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 means none: the bar is still set to -1, while the text reads
                // 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeCurrent("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else {
                // With no seek bar, only the text is updated and the time view schedules the next
                // run.
                int position = radio.audioService.getPosition();
                if (position != -1)
                    radio.setTimeCurrent(TimeFormatter.format(position));
                else
                    radio.setTimeCurrent("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }

    final Radio93637 radio;
}
