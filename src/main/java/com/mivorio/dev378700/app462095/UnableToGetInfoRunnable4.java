/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableToGetInfoRunnable4
    implements Runnable {

    UnableToGetInfoRunnable4(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio93636 radio;
}
