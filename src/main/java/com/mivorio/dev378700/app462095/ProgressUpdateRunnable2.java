/*
 * Shows the audio service's playback position as text and, when a seek bar exists, as its progress
 * too. While the service is playing, it posts timeUpdateRunnable again after 1000 ms.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable2 implements Runnable {
    ProgressUpdateRunnable2(Radio93703 radio) {
        this.radio = radio;
    }

    @Override
	public final void run() {
        // With no service, nothing is updated and no next tick is posted.
        if (radio.audioService != null) {
            if (radio.seekBar == null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of being formatted.
                if (position != -1) {
                    Radio93703.applyTimeText(radio, Radio93703.formatTime(position));
                } else {
                	Radio93703.applyTimeText(radio, "0:00");
                }
                // The next tick is posted only while playing, so pausing or stopping ends the
                // loop. Without a seek bar the time view carries the post.
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.timeUpdateRunnable, 1000L);
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio93703.applyTimeText(radio, Radio93703.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio93703.applyTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdateRunnable, 1000L);
                }
            }
        }
    }

    final Radio93703 radio;
}
