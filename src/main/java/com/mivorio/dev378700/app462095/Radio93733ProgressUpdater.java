/*
 * Copies the audio service's playback position into the seek bar, when there is one, and into the
 * current time text. It then reschedules the runnable one second later while playback continues.
 */
package com.mivorio.dev378700.app462095;

final class Radio93733ProgressUpdater implements Runnable {

    final Radio93733 radio;

    Radio93733ProgressUpdater(final Radio93733 radio) {

        this.radio = radio;
    }

    @Override
    public void run() {

        if (radio.audioService != null) {

            if (radio.seekBar != null) {

                final int position = radio.audioService.getPosition();

                // -1 means no position is available
                if (position != -1){
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    // The seek bar receives -1 unchanged, while the text shows 0:00.
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }

                // Once playback stops or pauses, no repost is made, and the updates end until
                // something posts progressUpdater again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            }
            else {


                // Without a seek bar, the repost goes through currentTimeView, which must be
                // non-null on this path.
                final int position = radio.audioService.getPosition();

                if (position != -1){
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
