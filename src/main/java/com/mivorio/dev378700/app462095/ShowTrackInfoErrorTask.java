/*
 * Handles a failed track info lookup on Radio93645 by closing the loading dialog and showing a
 * long toast saying the info could not be fetched.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {

    final Radio93645 radio;

    ShowTrackInfoErrorTask(Radio93645 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void run() {
        // 3 is the loading dialog
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
