/*
 * Runnable for Radio93646 that closes dialog 3, then reports with a long toast that track
 * information could not be retrieved.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Radio93646 radio;

    UnableToGetTrackInfoRunnable(Radio93646 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
