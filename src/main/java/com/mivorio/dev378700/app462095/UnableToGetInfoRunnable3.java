/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; no radio fields
 * change.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableToGetInfoRunnable3 implements Runnable {
    final Radio93633 radio;

    UnableToGetInfoRunnable3(Radio93633 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
