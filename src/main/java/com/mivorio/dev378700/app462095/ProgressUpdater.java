/*
 * Updates the seek bar, if present, and the current-time text from the service position. While the
 * service is playing it reposts radio.progressUpdater after 1000 ms, so the chain ends once
 * playback stops.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater implements Runnable {
   final Radio93683 radio;

   ProgressUpdater(Radio93683 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      // Without a service, nothing is updated or reposted.
      if (this.radio.audioService != null) {
         if (this.radio.seekBar != null) {
            int pos = this.radio.audioService.getPosition();
            // A position of -1 shows 0:00 rather than a formatted time.
            if (pos != -1) {
               this.radio.seekBar.setProgress(pos);
               Radio93683.showCurrentTime(this.radio, Radio93683.formatTime(pos));
            } else {
               this.radio.seekBar.setProgress(pos);
               Radio93683.showCurrentTime(this.radio, "0:00");
            }

            // The repost goes on the seek bar when it exists, otherwise on currentTimeView.
            boolean playing = this.radio.audioService.isPlaying();
            if (playing) {
               this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
         } else {
            Radio93683.showsElapsedTime();
            int pos = this.radio.audioService.getPosition();
            if (pos != -1) {
               Radio93683.showCurrentTime(this.radio, Radio93683.formatTime(pos));
            } else {
               Radio93683.showCurrentTime(this.radio, "0:00");
            }

            boolean playing = this.radio.audioService.isPlaying();
            if (playing) {
               this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
            }
         }
      }

   }
}
