package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class Radio93642NoTrackInfoRunnable implements Runnable {
    final Radio93642 radio;

    Radio93642NoTrackInfoRunnable(Radio93642 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
