/*
 * Shows the AudioService playback position on a Radio93726, updating the seek bar if there is one
 * and always the time text. While the service is playing it re-posts radio.progressUpdater one
 * second later, so the updates stop once playback is not playing.
 */
package com.mivorio.dev378700.app462095;

final class RadioProgressRunnable implements Runnable {

	final Radio93726 radio;
	
    RadioProgressRunnable(Radio93726 container) {
		radio = container;
	}

	@Override
    public final void run() {
        if (radio.audioService != null) {
            // A position of -1 means none is available: it is still written to the seek bar, and
            // the text shows 0:00.
            int pos = -1;
            if (radio.seekBar != null) {
                pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Posting on a view runs the next tick on the UI thread; 1000 ms gives one
                    // update per second.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar the next tick is posted on timeCurrentView, which must not be
                // null on this path.
                pos = radio.audioService.getPosition();
                if (pos != -1) {
                	radio.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }

}
