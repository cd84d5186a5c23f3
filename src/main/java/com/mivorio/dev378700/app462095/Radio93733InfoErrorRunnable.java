/*
 * Removes dialog id 3 from the owning radio and shows a long toast saying the track info could not
 * be fetched.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class Radio93733InfoErrorRunnable implements Runnable {

    final Radio93733 radio;

    Radio93733InfoErrorRunnable(final Radio93733 radio) {

        this.radio = radio;
    }

    @Override
    public void run() {

        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
