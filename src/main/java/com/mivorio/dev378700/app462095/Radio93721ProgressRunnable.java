/*
 * Refreshes Radio93693's position display from the audio service and, while playback runs, reposts
 * radio.positionUpdater one second later, so the display keeps updating until playback stops or
 * the service is gone.
 */
package com.mivorio.dev378700.app462095;

final class Radio93721ProgressRunnable implements Runnable {
	
	private final Radio93693 radio;
	
	Radio93721ProgressRunnable(Radio93693 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		// With no service it returns without reposting, which ends the update cycle.
		if (radio.audioService == null) {
			return;
		}
    	
		if (radio.seekBar != null) {
			final int currentPosition = radio.audioService.getPosition();
			
			// -1 means no position is available yet
			if (currentPosition != -1) {
				radio.seekBar.setProgress(currentPosition);
				radio.setTimeText(TimeFormatter.format(currentPosition));
			} else {
				// The seek bar is still given -1 here; only the text falls back to 0:00.
				radio.seekBar.setProgress(currentPosition);
				radio.setTimeText("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.positionUpdater, 1000);
			}
		} else {
			// On this branch timeCurrentView must be non-null while playing, since the repost uses
			// it unchecked.
			final int currentPosition = radio.audioService.getPosition();
			if (currentPosition != -1) {
				radio.setTimeText(TimeFormatter.format(currentPosition));
			} else {
				radio.setTimeText("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				// With no seek bar the repost goes through timeCurrentView.
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
			}
		}
	}
}
