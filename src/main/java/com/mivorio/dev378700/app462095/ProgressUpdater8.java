/*
 * Updates the seek bar and elapsed time text from the playback service position, then posts the
 * activity's progressRunnable again after 1000 ms while the service is playing. A null service
 * makes the run do nothing.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater8 implements Runnable {
    final Radio93719 radio;

    ProgressUpdater8(Radio93719 radioActivity) {
        this.radio = radioActivity;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 displays "0:00", although the seek bar is still given -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio93719.accessSetCurrentTime(this.radio, Radio93719.accessFormatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio93719.accessSetCurrentTime(this.radio, "0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Reposting only while playing makes the updates run once per second and stop
                    // after playback ends, until something posts the runnable again.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar the time view carries the repost; currentTimeView is used
                // without a null check when playing.
                Radio93719.accessIsStream();
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    Radio93719.accessSetCurrentTime(this.radio, Radio93719.accessFormatTime(position));
                } else {
                    Radio93719.accessSetCurrentTime(this.radio, "0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
