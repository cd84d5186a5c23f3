/*
 * Removes dialog 3 first, so the loading dialog does not stay open behind the long error toast.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/**
 * Removes Radio93638's loading dialog and shows the unable-to-get-track-info toast.
 */
final class SecondaryTrackInfoErrorToast implements Runnable {

    final Radio93638 radio;

    SecondaryTrackInfoErrorToast(Radio93638 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
