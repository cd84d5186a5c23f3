/*
 * Handles a failed track info lookup on Radio93635 by closing the loading dialog and showing a
 * long toast saying the info could not be fetched.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ShowTrackInfoErrorTaskB implements Runnable {

    final Radio93635 radio;

    ShowTrackInfoErrorTaskB(Radio93635 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void run() {
        // 3 is the loading dialog
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
