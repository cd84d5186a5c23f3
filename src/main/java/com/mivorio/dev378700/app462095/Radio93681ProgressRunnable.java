package com.mivorio.dev378700.app462095;

/** Shows the playback position, again every second while playing. */
final class Radio93681ProgressRunnable implements Runnable {
    private final Radio93681 radio;

    Radio93681ProgressRunnable(Radio93681 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService == null) {
            return;
        }
        int position = radio.audioService.getPosition();
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(position);
        }
        radio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
            radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
        }
    }
}
