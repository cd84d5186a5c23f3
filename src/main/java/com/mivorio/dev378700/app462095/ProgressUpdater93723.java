package com.mivorio.dev378700.app462095;

/**
 * This class implements the Runnable interface, which will be used to update
 * the progress of the seek bar and the current time as the audio plays.
 */
final class ProgressUpdater93723 implements Runnable {
	/**
	 * A position of -1 still sets the bar to -1 but shows 0:00 for the time. Rescheduling happens
	 * only while playing, so pausing ends the one-second loop.
	 */
	@Override
	public void run() {
		// Only update while the playback service is available.
		if (radio.audioService != null) {
			// Set the progress of the bar.
			if (radio.seekBar != null) {
				final int pos = radio.audioService.getPosition();

				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.showElapsedTime(TimeFormatter.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.showElapsedTime("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// Schedule this runnable to be run again in 1 second.
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				// Without a seek bar, only the time text is updated and the runnable is posted on
				// the time view instead.
				final int pos = radio.audioService.getPosition();

				if (pos != -1) {
					radio.showElapsedTime(TimeFormatter.format(pos));
				} else {
					radio.showElapsedTime("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// Schedule this runnable to be run again in 1 second.
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}

	/**
	 * The outer Radio instance.
	 */
	final Radio93723 radio;

	ProgressUpdater93723(Radio93723 radio) {
		this.radio = radio;
	}
}
