/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the
 * Radio93719 activity as context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Radio93719 radio;

    ToastRunnable(Radio93719 paramRadio93719) {
        radio = paramRadio93719;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
