package com.mivorio.dev378700.app462095;

/**
 * Updates the seek bar and time label every second while playing, the same as in the other radio
 * screen.
 */
final class ProgressUpdateRunnableAlt
  implements Runnable
{
  final Radio93659 radio;

  ProgressUpdateRunnableAlt(Radio93659 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.audioService == null)
      return;
    if (this.radio.seekBar != null)
    {
      int position = this.radio.audioService.getCurrentPosition();
      // -1 from the service means no position; the label then shows "0:00" while the bar gets -1.
      if (position != -1)
      {
        this.radio.seekBar.setProgress(position);
        Radio93659.access$5600(this.radio, Radio93659.access$2800(position));
      }
      else
      {
        this.radio.seekBar.setProgress(position);
        Radio93659.access$5600(this.radio, "0:00");
      }
      // Keep updating once per second while playback continues
      if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
      return;
    }
    // Without a seek bar only the label is updated, and the repost is done on the label view.
    Radio93659.access$3700();
    int position = this.radio.audioService.getCurrentPosition();
    if (position != -1)
      Radio93659.access$5600(this.radio, Radio93659.access$2800(position));
    else
      Radio93659.access$5600(this.radio, "0:00");
    if (this.radio.audioService.isPlaying())
      this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
  }
}
