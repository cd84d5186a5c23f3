/*
 * Refreshes the seek bar, when there is one, and the elapsed-time text from the service position.
 * While the service is playing it reposts radio.positionUpdater one second later, so updates stop
 * once playback does.
 */
package com.mivorio.dev378700.app462095;

final class AltProgressUpdater implements Runnable {
   final Radio93684 radio;

   AltProgressUpdater(Radio93684 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (this.radio.audioService != null) {
         if (this.radio.seekBar != null) {
            int pos = this.radio.audioService.getPosition();
            // A position of -1 shows 0:00 rather than a formatted time.
            if (pos != -1) {
               this.radio.seekBar.setProgress(pos);
               this.radio.setTimeText(TimeFormatter.format(pos));
            } else {
               this.radio.seekBar.setProgress(pos);
               this.radio.setTimeText("0:00");
            }

            // The delay is posted on whichever view is present: the seek bar, or timeCurrentView
            // when there is no seek bar.
            boolean playing = this.radio.audioService.isPlaying();
            if (playing) {
               this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            }
         } else {
            int pos = this.radio.audioService.getPosition();
            if (pos != -1) {
               this.radio.setTimeText(TimeFormatter.format(pos));
            } else {
               this.radio.setTimeText("0:00");
            }

            boolean playing = this.radio.audioService.isPlaying();
            if (playing) {
               this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
            }
         }
      }

   }
}
