/*
 * Reads the playback position from Radio93656's audio service and shows it on the seek bar and as
 * elapsed text. A position of -1 is shown as "0:00". While playing, it re-posts
 * radio.positionUpdater after 1000 ms, so the updates stop by themselves when playback stops.
 */
package com.mivorio.dev378700.app462095;

// Update progress bar
final class ProgressUpdater13 implements Runnable {
	final Radio93656 radio;
	ProgressUpdater13(final Radio93656 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService == null) return;
		if (radio.seekBar != null) {
			final int position = radio.audioService.getPosition();
			if (position != -1) {
				radio.seekBar.setProgress(position);
				radio.setElapsedText(TimeFormatter.format(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.setElapsedText("0:00");
			}
			if (radio.audioService.isPlaying()) {
				// Posting goes through the seek bar when there is one; otherwise it goes through
				// timeCurrentView, which must then be non-null while playing.
				radio.seekBar.postDelayed(radio.positionUpdater, 1000);
			}
			return;
		}
		final int position = radio.audioService.getPosition();
		if (position != -1) {
			radio.setElapsedText(TimeFormatter.format(position));
		} else {
			radio.setElapsedText("0:00");
		}
		if (radio.audioService.isPlaying()) {
			radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
		}
	}
}
