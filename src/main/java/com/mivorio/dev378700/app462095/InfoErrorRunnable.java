package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/**
 * Dismisses the loading dialog and reports that no track info could be fetched.
 */
final class InfoErrorRunnable implements Runnable {
    final Radio93680 radio;

    InfoErrorRunnable(Radio93680 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // The loading dialog is removed before the message, so it never stays open behind the
        // error.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
