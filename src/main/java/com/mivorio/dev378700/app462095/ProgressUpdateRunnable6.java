/*
 * Shows the playback position once, then reposts positionUpdater every 1000 ms while the audio
 * service is playing. With a seek bar it moves the bar and sets the time text, and the repost goes
 * through the bar. Without one it only sets the time text and posts on currentTimeView.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable6 implements Runnable
{
  final Radio93644 radio;

  ProgressUpdateRunnable6(Radio93644 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // With no service there is no position and no repost, so the update loop ends here.
    if (null == this.radio.audioService)
      return;
    if (null != this.radio.seekBar)
    {
      int progress = this.radio.audioService.getPosition();
      // A position of -1 is shown as 0:00, but the seek bar is still given -1 as its progress.
      if (progress != -1)
      {
        this.radio.seekBar.setProgress(progress);
        Radio93644.setTimeTextFor(this.radio, Radio93644.formatTime(progress));
      }
      else
      {
        this.radio.seekBar.setProgress(progress);
        Radio93644.setTimeTextFor(this.radio, "0:00");
      }
      // Reposting stops once playback stops, so the loop only restarts if the updater is posted
      // again elsewhere.
      if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(this.radio.positionUpdater,
            1000L);
    }
    else
    {
      Radio93644.isTimeShown();
      int progress = this.radio.audioService.getPosition();
      if (progress != -1)
        Radio93644.setTimeTextFor(this.radio, Radio93644.formatTime(progress));
      else {
        Radio93644.setTimeTextFor(this.radio, "0:00");
      }
      if (this.radio.audioService.isPlaying())
        this.radio.currentTimeView.postDelayed(
            this.radio.positionUpdater, 1000L);
    }
  }
}
