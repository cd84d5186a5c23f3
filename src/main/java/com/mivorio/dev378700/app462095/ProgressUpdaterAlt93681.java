package com.mivorio.dev378700.app462095;

/**
 * Refreshes the position display and reposts itself every second while playing.
 */
final class ProgressUpdaterAlt93681 implements Runnable {
	/**
	 * Reposts activity.positionUpdater, not this instance, so that field decides what runs next.
	 */
	final Radio93681 activity;

	ProgressUpdaterAlt93681(Radio93681 parent) {
		this.activity = parent;
	}

	@Override
	public final void run() {
		// Do not update if we don't have a service
		if (activity.audioService == null) return;
		
		// The check is made on each run, so the view that carries the repost can change between
		// ticks.
		if (activity.seekBar != null) {
			// Update the seek bar and time
			int currentPos = activity.audioService.getPosition();
			// A position of -1 is shown as "0:00", but the seek bar is still set to -1.
			if (currentPos != -1) {
				activity.seekBar.setProgress(currentPos);
				activity.setCurrentTime(TimeFormatter.format(currentPos));
			} else {
				activity.seekBar.setProgress(currentPos);
				activity.setCurrentTime("0:00");
			}			
	
			// Only post again while the track is still playing.
			if (activity.audioService.isPlaying()) {
				// Come back again in a sec...
				activity.seekBar.postDelayed(activity.positionUpdater, 1000);
			}
		} else {
			// Without a seek bar, only the time text is updated and the repost is anchored on
			// currentTimeView.
			
			// Update the current time display
			int currentPos = activity.audioService.getPosition();

			if (currentPos != -1) {
				activity.setCurrentTime(TimeFormatter.format(currentPos));				
			} else {
				activity.setCurrentTime("0:00");
			}			

			if (activity.audioService.isPlaying()) {
				// Come back again in a sec...
				activity.currentTimeView.postDelayed(activity.positionUpdater, 1000);
			}
		}
	}

	
}
