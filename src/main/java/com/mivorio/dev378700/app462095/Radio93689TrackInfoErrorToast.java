package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/** Removes the progress dialog and says the track info could not be had. */
final class Radio93689TrackInfoErrorToast implements Runnable {
    private final Radio93689 radio;

    Radio93689TrackInfoErrorToast(Radio93689 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
