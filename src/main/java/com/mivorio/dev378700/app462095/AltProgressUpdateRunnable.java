/*
 * Refreshes Radio93668's playback position once per run. It moves the seek bar when one exists,
 * updates the elapsed-time text, and reposts itself one second later while the service reports
 * playing.
 */
package com.mivorio.dev378700.app462095;

final class AltProgressUpdateRunnable
  implements Runnable
{
  final Radio93668 radio;
  
  AltProgressUpdateRunnable(Radio93668 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    if (this.radio.audioService != null) {
      if (this.radio.seekBar != null)
      {
        int len = this.radio.audioService.getPosition();
        // A position of -1 means none is available, so the text falls back to 0:00; the seek bar
        // is still given -1.
        if (len != -1)
        {
          this.radio.seekBar.setProgress(len);
          String str = Radio93668.access$2800(len);
          Radio93668.access$5600(this.radio, str);
        }
        else
        {
          this.radio.seekBar.setProgress(len);
          Radio93668.access$5600(this.radio, "0:00");
        }
        // Once playback stops, no repost happens and the loop ends until something posts
        // progressRunnable again.
        if (this.radio.audioService.isPlaying()) {
          this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
        }
      }
      else
      {
        Radio93668.access$3700();
        int len = this.radio.audioService.getPosition();
        if (len != -1)
        {
          String str = Radio93668.access$2800(len);
          Radio93668.access$5600(this.radio, str);
        }
        else
        {
          Radio93668.access$5600(this.radio, "0:00");
        }
        if (this.radio.audioService.isPlaying()) {
          // With no seek bar, the time view carries the delayed repost instead.
          this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000L);
        }
      }
    }
  }
}
