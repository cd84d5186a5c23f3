/*
 * Removes dialog 3, then shows a long toast reporting that the track info could not be obtained.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnableV2 implements Runnable {
    ShowTrackInfoErrorRunnableV2(Radio93655 helper) {
        radio = helper;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Radio93655 radio;
}
