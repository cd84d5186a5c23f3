/*
 * Refreshes the playback position for Radio93697 on each run. It updates the seek bar, when
 * present, and the time text, then reposts progressUpdater 1000 ms later while the service is
 * playing, so updates stop once playback stops.
 */
package com.mivorio.dev378700.app462095;

final class PlayerProgressTicker implements Runnable {

	final Radio93697 radio;
	
	PlayerProgressTicker(Radio93697 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {			
		if(radio.audioService == null) {
			return;
		}
		
		if(radio.seekBar != null) {
			int pos = radio.audioService.getPosition();
			// A position of -1 shows 0:00, while the seek bar still receives -1.
			if(pos != -1) {
				radio.seekBar.setProgress(pos);
				radio.setTimeText(TimeFormatter.format(pos));
			} else {
				radio.seekBar.setProgress(pos);
				radio.setTimeText("0:00");
			}
			
			if(radio.audioService.isPlaying()) {
				// The repost goes through whichever view this branch uses: the seek bar here, the
				// time view below.
				radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			}
		} else {
			int pos = radio.audioService.getPosition();
			if(pos != -1) {
				radio.setTimeText(TimeFormatter.format(pos));
			} else {
				radio.setTimeText("0:00");
			}
			
			if(radio.audioService.isPlaying()) {
				radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
			}
		}
		
	}
	
}
