/*
 * Runnable that reads the position from the parent's audio service, shows it on the seek bar when
 * one exists and as time text, then posts the parent's positionUpdater again after 1000 ms while
 * audio is playing.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater22 implements Runnable {
	final Radio93702 radio;
	ProgressUpdater22(Radio93702 parent) {
		radio = parent;
	}
	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				final int pos = radio.audioService.getPosition();
				// A position of -1 still goes to the seek bar unchanged but is shown as 0:00.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}
				// Once playback stops, nothing is posted and updates end until something posts the
				// updater again.
				if (radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.positionUpdater, 1000);
			} else {
				// Without a seek bar only the text is updated, and the next run is posted on
				// currentTimeView.
				final int pos = radio.audioService.getPosition();
				if (pos != -1) radio.setTimeText(TimeFormatter.format(pos));
				else radio.setTimeText("0:00");
				if (radio.audioService.isPlaying()) radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
			}
		}
	}
}
