/*
 * Refreshes Radio93689's playback position. It reads the service position, puts it on the seek bar
 * when one exists and into the time text, and reposts radio.positionUpdater after 1000 ms while
 * the service is playing. The loop ends by itself once playback stops or pauses, and nothing
 * happens without an audio service.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateTask4 implements Runnable {
    final Radio93689 radio;

    ProgressUpdateTask4(Radio93689 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 shows 0:00 as text, though the seek bar is still set to -1.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    Radio93689.showCurrentTime(radio, Radio93689.formatTime(i));
                } else {
                    radio.seekBar.setProgress(i);
                    Radio93689.showCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Reposting happens only while playing, so a paused service stops the updates.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the time text is updated, and currentTimeView is used for
                // posting.
                int i = radio.audioService.getPosition();
                if (i != -1) {
                    Radio93689.showCurrentTime(radio, Radio93689.formatTime(i));
                } else {
                    Radio93689.showCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // currentTimeView must be non-null in this branch, since it is the view used
                    // for posting.
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
