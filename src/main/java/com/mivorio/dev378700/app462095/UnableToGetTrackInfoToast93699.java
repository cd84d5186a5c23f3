/*
 * Closes dialog id 3 and shows a long toast saying track info could not be fetched, with the
 * activity as context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableToGetTrackInfoToast93699 implements Runnable {
    final Radio93699 radio;

    UnableToGetTrackInfoToast93699(Radio93699 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
