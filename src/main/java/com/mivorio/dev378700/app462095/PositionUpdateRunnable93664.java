package com.mivorio.dev378700.app462095;

/**
 * Updates the playback position display, once a second while playing.
 */
final class PositionUpdateRunnable93664 implements Runnable {
    /**
     * Reposts radio.positionUpdater, not this instance, so that field decides what runs a second
     * later.
     */
    final Radio93664 radio;

    PositionUpdateRunnable93664(Radio93664 radio) {
        this.radio = radio;
    }

    /**
     * The reposts go through View.postDelayed, so every later run happens on the UI thread.
     */
    @Override
    public void run() {
        // With no service bound the update stops and is not posted again.
        if (radio.audioService != null) {
            // The branch is chosen on each run, so a seek bar appearing or vanishing changes which
            // view carries the next post.
            if (radio.seekBar == null) {
                // Seek bar absent - just update the time view
                int position = radio.audioService.getPosition();
                // A position of -1 means unknown and shows as 0:00.
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }
                // Continue if playing
                if (radio.audioService.isPlaying()) {
                    // Reposting every second only while playing ends the loop once playback pauses
                    // or stops.
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Seek bar present - update both time view and progress
                int position = radio.audioService.getPosition();
                // Both branches pass the position to the seek bar unchanged, so an unknown
                // position reaches it as -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    // Position unknown - set to start
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }
                // Continue if playing
                if (radio.audioService.isPlaying()) {
                    // The delay is posted on the seek bar rather than the time view in this
                    // branch.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
