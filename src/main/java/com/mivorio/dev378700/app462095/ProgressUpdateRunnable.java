/*
 * Shows the service's playback position in the seek bar and the time text, then reposts itself one
 * second later while the service is playing, so updates stop by themselves once playback ends. A
 * position of -1 is shown as 0:00. Without a seek bar only the time text is updated, and the
 * current-time view carries the repost.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable
  implements Runnable
{
  final Radio93685 radio;

  ProgressUpdateRunnable(Radio93685 paramRadio93685)
  {
    this.radio = paramRadio93685;
  }

  @Override
  public final void run()
  {
    if (radio.audioService != null)
    {
      if (radio.seekBar != null)
      {
        int i = radio.audioService.getPosition();
        if (i != -1)
        {
          radio.seekBar.setProgress(i);
          radio.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          radio.seekBar.setProgress(i);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying())
          radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
      }
      else
      {
        int j = radio.audioService.getPosition();
        if (j != -1)
          radio.setTimeText(TimeFormatter.format(j));
        else
          radio.setTimeText("0:00");
        if (radio.audioService.isPlaying())
          radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
      }
    }
  }
}
