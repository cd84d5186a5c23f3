/*
 * On each run it reads the playback position from the audio service, shows it on the seek bar and
 * in the current-time text, and posts the runnable held in positionUpdater again one second later
 * while audio is playing. Without a seek bar only the time text is updated, and the repost goes
 * through timeCurrentView instead.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater2 implements Runnable
{

    final Radio93690 radio;

    ProgressUpdater2(Radio93690 radio1)
    {
        super();
        this.radio = radio1;
    }

    public final void run()
    {
        // With no audio service nothing is updated and nothing is reposted, so the loop ends.
        if (radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int playPosition = radio.audioService.getPosition();
                // -1 is treated as no position: the time text shows "0:00" instead of a formatted
                // value.
                if (playPosition != -1) {
                    this.radio.seekBar.setProgress(playPosition);
                    this.radio.setCurrentTime(TimeFormatter.format(playPosition));
                } else {
                    this.radio.seekBar.setProgress(playPosition);
                    this.radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // It posts whatever positionUpdater holds rather than this, so the loop
                    // continues only while playing; once playback stops it needs a new post to
                    // restart.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                int playPosition = this.radio.audioService.getPosition();
                if (playPosition != -1) {
                    this.radio.setCurrentTime(TimeFormatter.format(playPosition));
                } else {
                    this.radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The repost goes through the time view, so that view must exist when there is
                    // no seek bar.
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
