/*
 * A self-rescheduling UI tick for Radio93657. It reads the service's playback position and shows
 * it on the seek bar, if there is one, and in the current-time text. While playback continues it
 * posts radio.progressRunnable again after 1000 ms. Once playback stops the loop ends until
 * something posts that runnable again.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable93657
  implements Runnable
{
  final Radio93657 radio;

  ProgressUpdateRunnable93657(Radio93657 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // With no service bound it returns without reposting, which also stops the loop.
    if (this.radio.audioService == null)
      return;
    if (this.radio.seekBar != null)
    {
      int position = this.radio.audioService.getPosition();
      // -1 means no position: the bar still gets -1, and the time shows 0:00.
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
        this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
      return;
    }
    // Layouts without a seek bar repost through currentTimeView instead.
    int position = this.radio.audioService.getPosition();
    if (position != -1)
      this.radio.setCurrentTime(TimeFormatter.format(position));
    else
      this.radio.setCurrentTime("0:00");
    if (this.radio.audioService.isPlaying())
      this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
  }
}
