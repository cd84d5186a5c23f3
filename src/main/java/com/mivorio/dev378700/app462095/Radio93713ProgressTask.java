/*
 * Updates the playback position display and reposts itself every 1000 ms while the service is
 * playing. With a seek bar, both the bar and the time text are set and the next run is posted on
 * the bar. Without one, only the text is set and the post goes to timeCurrentView. Once playback
 * stops, no further run is posted, which ends the loop.
 */
package com.mivorio.dev378700.app462095;

final class Radio93713ProgressTask implements Runnable {

    final Radio93713 radio;

    Radio93713ProgressTask(Radio93713 r) {
        radio = r;
    }


    @Override
    public final void run() {
        if (radio.audioService != null) {

            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 shows 0:00 as text, while the bar still receives -1.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime(TimeFormatter.format(i));
                } else {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime("0:00");
                }

                boolean flag1 = radio.audioService.isPlaying();
                // Posting on the view's queue keeps each update on the UI thread.
                if (flag1)
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);

            } else {
                int j = radio.audioService.getPosition();
                if (j != -1) {
                    radio.setCurrentTime(TimeFormatter.format(j));
                } else {
                    radio.setCurrentTime("0:00");
                }

                // This branch relies on timeCurrentView being present whenever there is no seek
                // bar.
                boolean flag1 = radio.audioService.isPlaying();
                if (flag1)
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
