/*
 * Updates the Radio93680 playback position once per run. While the service is playing it reposts
 * itself after 1000 ms, so the updates stop once playback ends or pauses. A seek bar, when
 * present, also gets the position.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable22 implements Runnable {

  ProgressUpdateRunnable22(Radio93680 radio) {
    this.radio = radio;
  }

  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        final int position = radio.audioService.getPosition();
        // A position of -1 displays 0:00, while the seek bar is still given -1.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setCurrentTimeText(TimeFormatter.format(position));
        }
        else {
          radio.seekBar.setProgress(position);
          radio.setCurrentTimeText("0:00");
        }

        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
        }
      }
      else {
        final int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setCurrentTimeText(TimeFormatter.format(position));
        }
        else {
          radio.setCurrentTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          // With no seek bar the repost goes through timeCurrentView, which must then be non-null.
          radio.timeCurrentView.postDelayed(radio.positionRunnable, 1000L);
        }
      }
    }
  }

  final Radio93680 radio;
}
