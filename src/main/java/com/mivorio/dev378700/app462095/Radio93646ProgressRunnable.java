package com.mivorio.dev378700.app462095;

/** Shows the playback position, again every second while playing. */
final class Radio93646ProgressRunnable implements Runnable {
    private final Radio93646 radio;

    Radio93646ProgressRunnable(Radio93646 radio) {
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
            radio.currentTimeView.postDelayed(radio.refreshRunnable, 1000);
        }
    }
}
