/*
 * On each run it reads the playback position from the audio service, updates the seek bar and the
 * current-time text, and posts the runnable held in progressRunnable one second later while audio
 * is playing. Without a seek bar only the time text changes, and the repost goes through
 * currentTimeView.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdaterAlt implements Runnable
{

    final Radio93691 radio;

    ProgressUpdaterAlt(Radio93691 radio1)
    {
        super();
        this.radio = radio1;
    }

    public final void run()
    {
        // A null audio service skips every update and the repost, which ends the loop.
        if (radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int playPosition = radio.audioService.getPosition();
                // A position of -1 means none is known, and the time text is set to "0:00".
                if (playPosition != -1) {
                    this.radio.seekBar.setProgress(playPosition);
                    this.radio.setCurrentTime(TimeFormatter.format(playPosition));
                } else {
                    this.radio.seekBar.setProgress(playPosition);
                    this.radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The loop runs only while the service is playing; after a pause or stop, a
                    // new post is needed to restart it.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
                }
            } else {
                int playPosition = this.radio.audioService.getPosition();
                if (playPosition != -1) {
                    this.radio.setCurrentTime(TimeFormatter.format(playPosition));
                } else {
                    this.radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The repost goes through currentTimeView, so that view must exist when there
                    // is no seek bar.
                    this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
