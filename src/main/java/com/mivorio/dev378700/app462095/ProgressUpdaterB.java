/*
 * Shows the playback position in the seek bar and the elapsed time text. While audio is playing it
 * reposts the activity's positionUpdateRunnable once a second. Without a seek bar only the text is
 * updated, and the repost goes through currentTimeView.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdaterB
  implements Runnable
{
  ProgressUpdaterB(Radio93708 activity)
  {
    radio = activity;
  }

  final Radio93708 radio;

  @Override
  public final void run() {
    if (null != radio.audioService) {
      if (null != radio.seekBar) {
        int progress = radio.audioService.getPosition();

        // A position of -1 shows 0:00, and the seek bar is still given -1 as its progress.
        if (progress != -1) {
          radio.seekBar.setProgress(progress);
          radio.setTimeText(TimeFormatter.format(progress));
        } else {
          radio.seekBar.setProgress(progress);
          radio.setTimeText("0:00");
        }

        // The loop ends by itself once playback is no longer playing, because no further post is
        // made.
        if (radio.audioService.isPlaying())
          radio.seekBar.postDelayed(radio.positionUpdateRunnable, 1000L);
      }
      else {

        int progress = radio.audioService.getPosition();
        if (progress != -1) {
          radio.setTimeText(TimeFormatter.format(progress));
        } else {
          radio.setTimeText("0:00");
        }

        // Same once-a-second repost, scheduled on the time view because there is no seek bar.
        if (radio.audioService.isPlaying())
          radio.currentTimeView.postDelayed(radio.positionUpdateRunnable, 1000L);
      }
    }
  }
}
