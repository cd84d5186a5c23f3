package com.mivorio.dev378700.app462095;

/**
 * Refreshes the position display and reposts itself every 1000 ms while playing. The time text
 * comes from access$2800 applied to the position. With a seek bar, the bar is updated too and
 * hosts the next post. Otherwise currentTimeView hosts it. The loop stops once the service is no
 * longer playing.
 */
final class Radio93714ProgressTask implements Runnable {

    final Radio93714 radio;

    Radio93714ProgressTask(Radio93714 r) {
        radio = r;
    }


    @Override
    public final void run() {
        if (radio.audioService != null) {

            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, and the bar is still set to -1.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText(Radio93714.access$2800(i));
                } else {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText("0:00");
                }

                boolean flag1 = radio.audioService.isPlaying();
                // Reposting through the view's queue keeps each update on the UI thread.
                if (flag1)
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);

            } else {
                boolean flag = Radio93714.access$3700();
                int j = radio.audioService.getPosition();
                if (j != -1) {
                    radio.setCurrentTimeText(Radio93714.access$2800(j));
                } else {
                    radio.setCurrentTimeText("0:00");
                }

                // This path expects currentTimeView to exist whenever there is no seek bar.
                boolean flag1 = radio.audioService.isPlaying();
                if (flag1)
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
