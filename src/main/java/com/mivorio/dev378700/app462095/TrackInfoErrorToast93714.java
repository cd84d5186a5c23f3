/*
 * Dismisses dialog 3, then pops up a long toast carrying the unable_to_get_track_info text, with
 * the activity as its context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorToast93714 implements Runnable {
    final  Radio93714 radio;

    TrackInfoErrorToast93714 (Radio93714 r){
        radio = r;
    }


    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
       	toast.show();
    }
}
