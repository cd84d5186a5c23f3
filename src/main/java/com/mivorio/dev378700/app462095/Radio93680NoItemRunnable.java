package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/** Removes the progress dialog and says the track info could not be had. */
final class Radio93680NoItemRunnable implements Runnable {
    private final Radio93680 radio;

    Radio93680NoItemRunnable(Radio93680 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
