/*
 * Updates the Radio93679 playback position once per run. While the service is playing it reposts
 * itself after 1000 ms, so the loop ends by itself when playback pauses or stops. With a seek bar
 * it sets the bar's progress and the time text; without one it sets only the text.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateRunnable10 implements Runnable {

  ProgressUpdateRunnable10(Radio93679 radio) {
    this.radio = radio;
  }

  public final void run() {
    if (radio.m_audioService != null) {
      if (radio.m_seekBar != null) {
        final int position = radio.m_audioService.getPosition();
        // A position of -1 is shown as 0:00, while the seek bar still receives -1.
        if (position != -1) {
          radio.m_seekBar.setProgress(position);
          Radio93679.showCurrentTime(radio,
              Radio93679.formatTime(position));
        }
        else {
          radio.m_seekBar.setProgress(position);
          Radio93679.showCurrentTime(radio, "0:00");
        }

        if (radio.m_audioService.isPlaying()) {
          radio.m_seekBar.postDelayed(radio.m_progressRunnable, 1000L);
        }
      }
      else {
        Radio93679.isProgressShown();
        final int position = radio.m_audioService.getPosition();
        if (position != -1) {
          Radio93679.showCurrentTime(radio,
              Radio93679.formatTime(position));
        }
        else {
          Radio93679.showCurrentTime(radio, "0:00");
        }
        if (radio.m_audioService.isPlaying()) {
          // With no seek bar the repost goes through m_currentTimeView, so that view must exist
          // here.
          radio.m_currentTimeView.postDelayed(radio.m_progressRunnable, 1000L);
        }
      }
    }
  }

  final Radio93679 radio;
}
