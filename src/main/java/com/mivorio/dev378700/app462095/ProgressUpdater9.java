/*
 * Shows the audio service's current position on the seek bar and in the time text. While the
 * service reports playing, it reposts radio.progressUpdater one second later, so the updates stop
 * by themselves once playback ends. A null audioService makes it do nothing.
 */
package com.mivorio.dev378700.app462095;

// Progress Updater runnable
final class ProgressUpdater9 implements Runnable {
	final Radio93730 radio;
	
	ProgressUpdater9(Radio93730 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				final int position = radio.audioService.getPosition(); 
				// A position of -1 shows "0:00" as the time text.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				final int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
