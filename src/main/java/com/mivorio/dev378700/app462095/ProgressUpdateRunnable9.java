/*
 * Updates Radio93666's playback position on each run. The seek bar is moved when one exists, the
 * current-time text is set through TimeFormatter, and the runnable reposts itself after one second
 * while the service reports playing.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable9
  implements Runnable
{
  final Radio93666 radio;
  
  ProgressUpdateRunnable9(Radio93666 radio)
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
        // -1 means no position is known, so the text shows 0:00 even though the seek bar is set to
        // -1.
        if (len != -1)
        {
          this.radio.seekBar.setProgress(len);
          String str = TimeFormatter.format(len);
          this.radio.setCurrentTime(str);
        }
        else
        {
          this.radio.seekBar.setProgress(len);
          this.radio.setCurrentTime("0:00");
        }
        // When playback is not running, nothing is reposted and the updates stop.
        if (this.radio.audioService.isPlaying()) {
          this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
        }
      }
      else
      {
        int len = this.radio.audioService.getPosition();
        if (len != -1)
        {
          String str = TimeFormatter.format(len);
          this.radio.setCurrentTime(str);
        }
        else
        {
          this.radio.setCurrentTime("0:00");
        }
        if (this.radio.audioService.isPlaying()) {
          // With no seek bar, the current-time view carries the delayed repost instead.
          this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
        }
      }
    }
  }
}
