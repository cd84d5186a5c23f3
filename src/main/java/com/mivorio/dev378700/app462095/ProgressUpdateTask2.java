/*
 * A repeating runnable that shows the AudioService position in the seek bar and the time text.
 * While playback continues it reposts radio.positionUpdater after 1000 ms, so the loop stops once
 * playback stops.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdateTask2 implements Runnable {

    final Radio93635 radio;

    ProgressUpdateTask2(Radio93635 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00, and the seek bar still receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar the repost goes through timeView, so timeView must exist on
                // this path.
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
