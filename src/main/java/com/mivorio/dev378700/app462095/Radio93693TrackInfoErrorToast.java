package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/** Removes the progress dialog and says the track info could not be had. */
final class Radio93693TrackInfoErrorToast implements Runnable {
    private final Radio93693 radio;

    Radio93693TrackInfoErrorToast(Radio93693 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
