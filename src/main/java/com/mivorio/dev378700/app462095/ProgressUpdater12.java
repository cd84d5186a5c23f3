/*
 * Refreshes Radio93648's position display from the audio service. While playback continues, it
 * reposts itself every second, so one run keeps a once-a-second update loop going until playback
 * stops.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater12 implements Runnable
{
  final Radio93648 radio;

  ProgressUpdater12(Radio93648 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run(){
      if (radio.audioService != null) {
          if (radio.seekBar != null) {
              int position = radio.audioService.getPosition();
              // A position of -1 is treated as no position, and the time text shows 0:00 instead
              // of a formatted value.
              if (position != -1) {
                  radio.seekBar.setProgress(position);
                  Radio93648.updateTimeText(radio, Radio93648.formatPosition(position));
              } else {
                  radio.seekBar.setProgress(position);
                  Radio93648.updateTimeText(radio, "0:00");
              }

              // The loop continues only by reposting radio.positionUpdater one second later; the
              // first run that finds playback stopped ends it.
              if (radio.audioService.isPlaying()) {
                  radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
              }

          } else {
              // Without a seek bar, only the time text is updated, and the repost goes through the
              // timeCurrent view instead.
              Radio93648 radioRef = radio;
              Radio93648.showsTimeText();
              int position = radio.audioService.getPosition();
              if (position != -1) {
                  Radio93648.updateTimeText(radio, Radio93648.formatPosition(position));
              } else {
                  Radio93648.updateTimeText(radio, "0:00");
              }

              if (radio.audioService.isPlaying()) {
                  radio.timeCurrent.postDelayed(radio.positionUpdater, 1000L);
              }

          }
      }
  }
}
