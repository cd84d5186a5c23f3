/*
 * Removes Radio93689's dialog 3 and shows a long unable-to-get-track-info toast; it must run on
 * the main thread.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ToastTrackInfoError implements Runnable {
    final Radio93689 radio;

    ToastTrackInfoError(Radio93689 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
