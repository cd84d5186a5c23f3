/*
 * Shows the current playback position once and, while the player reports playing, posts
 * radio.positionUpdater again one second later, so updates repeat only as long as playback
 * continues.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateTask5 implements Runnable {

	final Radio93676 radio;

	ProgressUpdateTask5(final Radio93676 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// Get the current playback position. 
				int currpos = radio.audioService.getPosition();

				// Update the seek bar. 
				if (currpos != -1) {
					radio.seekBar.setProgress(currpos);
					radio.setCurrentTimeText(TimeFormatter.format(currpos));
				} else {
					// A position of -1 goes to the seek bar unchanged, while the text shows 0:00.
					radio.seekBar.setProgress(currpos);
					radio.setCurrentTimeText("0:00");
				}

				// Reschedule the update. 
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				// Refresh audio state. 

				// Update and reschedule. 
				int currpos = radio.audioService.getPosition();
				if (currpos != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(currpos));
				} else {
					radio.setCurrentTimeText("0:00");
				}

				// Reschedule the update. 
				if (radio.audioService.isPlaying()) {
					// With no seek bar, the delayed post goes through the time view instead.
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
