/*
 * Copies the service position to the seek bar, when present, and to the time text through
 * setTimeText. It reposts whatever runnable positionUpdater holds after 1000 ms while playback
 * continues.
 */
package com.mivorio.dev378700.app462095;

// Refreshes the elapsed time once a second while playback is running.
final class ProgressUpdaterAlt2
  implements Runnable
{
  final Radio93717 radio;

  ProgressUpdaterAlt2(Radio93717 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // A null audio service ends the cycle, because nothing gets reposted.
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int i = this.radio.audioService.getPosition();
        // For -1 the seek bar receives -1 unchanged while the text falls back to 0:00.
        if (i != -1)
        {
          this.radio.seekBar.setProgress(i);
          this.radio.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          this.radio.seekBar.setProgress(i);
          this.radio.setTimeText("0:00");
        }
        // Once isPlaying is false no repost is made, and a fresh post is needed to restart
        // updates.
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      }
      else
      {
        // This branch posts through timeCurrentView, which therefore has to exist whenever seekBar
        // is null.
        int j = this.radio.audioService.getPosition();
        if (j != -1)
          this.radio.setTimeText(TimeFormatter.format(j));
        else
          this.radio.setTimeText("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
