/*
 * Copies the playback service position into the seek bar and elapsed text of a Radio93720
 * activity, then reposts radio.timeUpdater after 1000 ms while playing. Nothing happens when no
 * service is set.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdaterAlt3 implements Runnable {
    final Radio93720 radio;

    ProgressUpdaterAlt3(Radio93720 paramRadio93720) {
        radio = paramRadio93720;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // -1 shows as "0:00", but the seek bar still receives the raw -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio93720.showElapsedText(radio, Radio93720.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio93720.showElapsedText(radio, "0:00");
                }

                // The chain continues only while playing; once playback stops no further update is
                // queued.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio93720.showElapsedText(radio, Radio93720.formatTime(position));
                } else {
                    Radio93720.showElapsedText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
                }
            }
        }
    }
}
