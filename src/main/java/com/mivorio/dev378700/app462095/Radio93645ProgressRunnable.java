package com.mivorio.dev378700.app462095;

/** Shows the playback position, again every second while playing. */
final class Radio93645ProgressRunnable implements Runnable {
    private final Radio93645 radio;

    Radio93645ProgressRunnable(Radio93645 radio) {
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
        Radio93645.showTimeText(radio, position != -1 ? Radio93645.timeText(position) : "0:00");
        if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
            radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
        }
    }
}
