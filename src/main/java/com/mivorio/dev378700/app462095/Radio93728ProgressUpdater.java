/*
 * Updates the current-time text, and the seek bar when one exists, from the player's position.
 * While the player is playing it reposts timeUpdateTask every 1000 ms through the seek bar, or
 * through currentTimeView if there is no bar.
 */
package com.mivorio.dev378700.app462095;

final class Radio93728ProgressUpdater implements Runnable {

    final Radio93728 radio;

    Radio93728ProgressUpdater ( Radio93728 r ) {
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
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress ( position );
                    radio.setCurrentTimeText("0:00");
                }

                // When playback stops the loop ends, and timeUpdateTask has to be posted again to
                // restart it.
                if ( radio.audioService.isPlaying () ) {
                    radio.seekBar.postDelayed ( radio.timeUpdateTask, 1000 );
                }
            } else {
                int position = radio.audioService.getPosition ();
                if ( position != -1 ) {
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTimeText("0:00");
                }

                if ( radio.audioService.isPlaying () ) {
                    radio.currentTimeView.postDelayed ( radio.timeUpdateTask, 1000 );
                }
            }
        }
    }

}
