/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class RadioTrackInfoErrorRunnable implements Runnable {
    RadioTrackInfoErrorRunnable(Radio93702 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio93702 radio;
}
