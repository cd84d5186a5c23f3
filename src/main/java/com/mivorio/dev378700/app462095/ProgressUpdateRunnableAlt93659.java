/*
 * Same polling loop for Radio93659. Each run shows the service position on the seek bar and the
 * time text, then reposts radio.timeUpdateRunnable 1000 ms later, but only while the service
 * reports it is playing.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnableAlt93659
  implements Runnable
{
  final Radio93659 radio;

  ProgressUpdateRunnableAlt93659(Radio93659 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // No service: no update and no repost, so the cycle ends here.
    if (this.radio.audioService == null)
      return;
    if (this.radio.seekBar != null)
    {
      int position = this.radio.audioService.getPosition();
      // With a position of -1 the seek bar is set to -1 and the time reads 0:00.
      if (position != -1)
      {
        this.radio.seekBar.setProgress(position);
        this.radio.setCurrentTime(TimeFormatter.format(position));
      }
      else
      {
        this.radio.seekBar.setProgress(position);
        this.radio.setCurrentTime("0:00");
      }
      // Keep updating once per second while playback continues
      if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(this.radio.timeUpdateRunnable, 1000L);
      return;
    }
    // Without a seek bar the time text alone is updated, and the repost goes through
    // currentTimeView.
    int position = this.radio.audioService.getPosition();
    if (position != -1)
      this.radio.setCurrentTime(TimeFormatter.format(position));
    else
      this.radio.setCurrentTime("0:00");
    if (this.radio.audioService.isPlaying())
      this.radio.currentTimeView.postDelayed(this.radio.timeUpdateRunnable, 1000L);
  }
}
