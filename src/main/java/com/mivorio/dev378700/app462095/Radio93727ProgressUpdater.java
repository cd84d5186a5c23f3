/*
 * Updates the elapsed-time text, and the seek bar when one exists, from the player's position.
 * While the player is playing it reposts itself every 1000 ms through the seek bar, or through
 * timeCurrentView if there is no bar.
 */
package com.mivorio.dev378700.app462095;

final class Radio93727ProgressUpdater implements Runnable {

    final Radio93727 radio;

    Radio93727ProgressUpdater ( Radio93727 r ) {
        radio = r;
    }

    @Override
    public final void run () {
        if ( radio.audioService != null ) {
            if ( radio.seekBar != null ) {
                int position = radio.audioService.getPosition ();
                // A position of -1 is shown as 0:00, though the seek bar still receives -1 as its
                // progress.
                if ( position != -1 ) {
                    radio.seekBar.setProgress ( position );
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress ( position );
                    radio.setTimeText("0:00");
                }

                // When playback stops the loop ends, and progressUpdater has to be posted again to
                // restart it.
                if ( radio.audioService.isPlaying () ) {
                    radio.seekBar.postDelayed ( radio.progressUpdater, 1000 );
                }
            } else {
                int position = radio.audioService.getPosition ();
                if ( position != -1 ) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }

                if ( radio.audioService.isPlaying () ) {
                    radio.timeCurrentView.postDelayed ( radio.progressUpdater, 1000 );
                }
            }
        }
    }

}
