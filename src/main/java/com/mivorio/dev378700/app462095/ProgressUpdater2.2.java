package com.mivorio.dev378700.app462095;

/**
 * Refreshes the position display and reposts itself every second while playing.
 */
final class ProgressUpdater2 implements Runnable {
	final Radio93662 activity;

	ProgressUpdater2(Radio93662 parent) {
		this.activity = parent;
	}
	
	@Override
	public final void run() {
		// Do not update if we don't have a service
		if (activity.audioService == null) {
			return;
		}

		if (activity.seekBar != null) {
			// Update the seek bar and time
			int currentPos = activity.audioService.getPosition();
			// A position of -1 is shown as "0:00", but the seek bar is still set to -1.
			if (currentPos != -1) {
				activity.seekBar.setProgress(currentPos);
				Radio93662.access$5600(activity, Radio93662.access$2800(currentPos));
			} else {
				activity.seekBar.setProgress(currentPos);
				Radio93662.access$5600(activity, "0:00");
			}

			// Only post again while the track is still playing.
			if (activity.audioService.isPlaying()) {
				// Come back again in a sec...
				activity.seekBar.postDelayed(activity.progressUpdater, 1000);
			}
		} else {
			// Without a seek bar, only the time text is updated and the repost is anchored on
			// timeCurrentView instead.
			Radio93662.access$3700();

			// Update the current time display
			int currentPos = activity.audioService.getPosition();

			if (currentPos != -1) {
				Radio93662.access$5600(activity, Radio93662.access$2800(currentPos));
			} else {
				Radio93662.access$5600(activity, "0:00");
			}

			if (activity.audioService.isPlaying()) {
				// Come back again in a sec...
				activity.timeCurrentView.postDelayed(activity.progressUpdater, 1000);
			}
		}
	}

}
