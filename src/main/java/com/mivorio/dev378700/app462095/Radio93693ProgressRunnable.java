package com.mivorio.dev378700.app462095;

/** Shows the playback position, again every second while playing. */
final class Radio93693ProgressRunnable implements Runnable {
    private final Radio93693 radio;

    Radio93693ProgressRunnable(Radio93693 radio) {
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
        radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
            radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
        }
    }
}
