/*
 * When run, removes dialog 3 and shows a long toast with the unable_to_get_track_info message,
 * using the activity as context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorToast93713 implements Runnable {
    final  Radio93713 radio;

    TrackInfoErrorToast93713 (Radio93713 r){
        radio = r;
    }


    @Override
    public final void run() {

        radio.removeDialog(3);
        Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
       	toast.show();

    }
}
