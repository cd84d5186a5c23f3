package com.mivorio.dev378700.app462095;

/** Shows the playback position, again every second while playing. */
final class Radio93689ProgressRunnable implements Runnable {
    private final Radio93689 radio;

    Radio93689ProgressRunnable(Radio93689 radio) {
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
        Radio93689.showCurrentTime(radio, position != -1 ? Radio93689.formatTime(position) : "0:00");
        if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
            radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
        }
    }
}
