/*
 * Runnable that writes the service's position to the seek bar, when there is one, and to the
 * current-time text. While the service is playing, it reposts radio.positionUpdater on that view
 * after 1000 ms.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateTask implements Runnable {
	final Radio93692 radio;
	
	ProgressUpdateTask(Radio93692 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int position = this.radio.audioService.getPosition();
				// -1 means no position is available. The text then reads 0:00, while the seek bar
				// still receives -1.
				if (position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTimeText("0:00");
				}
				// Once the service stops playing nothing is reposted, so updates end until
				// something posts the updater again.
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
				}
			} else {
				int position = this.radio.audioService.getPosition();
				if (position != -1) {
					this.radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					this.radio.setCurrentTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
				}
			}
		}
	}
};
