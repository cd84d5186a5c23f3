package com.mivorio.dev378700.app462095;

/**
 * Updates progress and time text, repeating each second while playing.
 */
final class Radio93721ProgressRunnable implements Runnable {
	
	private final Radio93721 radio;
	
	Radio93721ProgressRunnable(Radio93721 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		if (radio.audioService == null) {
			return;
		}
    	
		if (radio.seekBar != null) {
			final int currentPosition = radio.audioService.getPosition();
			
			// -1 means no position is available yet
			if (currentPosition != -1) {
				// A known position is also shown as formatted text.
				radio.seekBar.setProgress(currentPosition);
				Radio93721.access$5600(radio, Radio93721.access$2800(currentPosition));
			} else {
				// -1 is passed to the seek bar as is, and "0:00" is shown.
				radio.seekBar.setProgress(currentPosition);
				Radio93721.access$5600(radio, "0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				// Reposting only while playing makes the updates stop once playback stops or
				// pauses.
				radio.seekBar.postDelayed(radio.timeUpdater, 1000);
			}
		} else {
			Radio93721.access$3700();
			
			final int currentPosition = radio.audioService.getPosition();
			if (currentPosition != -1) {
				Radio93721.access$5600(radio, Radio93721.access$2800(currentPosition));
			} else {
				Radio93721.access$5600(radio, "0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				// With no seek bar the repost goes through currentTimeView.
				radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
			}
		}
	}
}
