package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/** Removes the progress dialog and says the track info could not be had. */
final class Radio93645TrackInfoErrorToast implements Runnable {
    private final Radio93645 radio;

    Radio93645TrackInfoErrorToast(Radio93645 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
