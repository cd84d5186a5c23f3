package com.mivorio.dev378700.app462095;


final class Radio93642ProgressUpdater implements Runnable {
    final Radio93642 radio;

    Radio93642ProgressUpdater(Radio93642 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.audioService != null) {
            int position = this.radio.audioService.getPosition();
            if(this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(position);
            }
            this.radio.setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if(this.radio.audioService.isPlaying()) {
                (this.radio.seekBar != null ? this.radio.seekBar : this.radio.timeCurrentView).postDelayed(this.radio.progressUpdater, 1000L);
            }
        }
    }
}
