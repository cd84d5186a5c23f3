/*
 * Refreshes Radio93678's seek bar and elapsed-time text from the AudioService position. It reposts
 * radio.positionUpdater after 1000 ms only while the service is playing, so updates stop once
 * playback stops.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater24 implements Runnable {

  @Override
  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getPosition();
        // A position of -1 shows "0:00", but the seek bar still receives -1.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setTimeText(TimeFormatter.format(position));
        } else {
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        }
      } else {
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setTimeText(TimeFormatter.format(position));
        } else {
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
        }
      }
    }
  }

  ProgressUpdater24(Radio93678 radio) {
    super(); this.radio = radio;
  }


  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
