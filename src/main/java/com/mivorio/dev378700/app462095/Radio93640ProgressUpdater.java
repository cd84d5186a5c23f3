/*
 * Updates the elapsed-time text from the player position. While the player is playing, it reposts
 * radio.positionUpdater after 1000 ms on the seek bar, or on timeCurrentView when there is no seek
 * bar. The loop ends on the first run after playback stops.
 */
package com.mivorio.dev378700.app462095;

final class Radio93640ProgressUpdater implements Runnable {
	Radio93640ProgressUpdater(final Radio93640 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService == null) {
			return;
		}

		if (radio.seekBar != null) {
			final int pos = radio.audioService.getPosition();

			// A position of -1 shows 0:00, while the seek bar still receives -1 as its progress.
			if (pos != -1) {
				radio.seekBar.setProgress(pos);
				radio.setTimeText(TimeFormatter.format(pos));
			} else {
				radio.seekBar.setProgress(pos);
				radio.setTimeText("0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			}
		} else {

			final int pos = radio.audioService.getPosition();

			if (pos != -1) {
				radio.setTimeText(TimeFormatter.format(pos));
			} else {
				radio.setTimeText("0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.timeCurrentView.postDelayed(
					radio.positionUpdater, 1000L
				);
			}
		}
	}

	private final Radio93640 radio;
}
