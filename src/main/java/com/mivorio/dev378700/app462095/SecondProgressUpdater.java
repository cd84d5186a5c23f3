/*
 * Refreshes Radio93649's seek bar and time text from the audio service. While playback continues,
 * it reposts radio.progressUpdater one second later, so a single run keeps the update loop going
 * until playback stops.
 */
package com.mivorio.dev378700.app462095;

final class SecondProgressUpdater implements Runnable
{
  final Radio93649 radio;

  SecondProgressUpdater(Radio93649 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
      if (radio.audioService != null) {
          if (radio.seekBar != null) {
              int position = radio.audioService.getPosition();
              // A position of -1 is treated as no position and shown as 0:00; other values are
              // formatted by TimeFormatter.
              if (position != -1) {
                  radio.seekBar.setProgress(position);
                  radio.setCurrentTime(TimeFormatter.format(position));
              } else {
                  radio.seekBar.setProgress(position);
                  radio.setCurrentTime("0:00");
              }

              if (radio.audioService.isPlaying()) {
                  radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
              }

          } else {
              // Without a seek bar, only the time text is updated, and the repost goes through
              // timeView.
              Radio93649 radioRef = radio;
              int position = radio.audioService.getPosition();
              if (position != -1) {
                  radio.setCurrentTime(TimeFormatter.format(position));
              } else {
                  radio.setCurrentTime("0:00");
              }
              if (radio.audioService.isPlaying()) {
                  radio.timeView.postDelayed(radio.progressUpdater, 1000L);
              }
          }
      }
  }
}
