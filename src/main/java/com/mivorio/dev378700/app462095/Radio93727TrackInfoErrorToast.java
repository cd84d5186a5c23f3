/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, with radio as
 * context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class Radio93727TrackInfoErrorToast implements Runnable {

    final Radio93727 radio;

    Radio93727TrackInfoErrorToast ( Radio93727 r ) {
        radio = r;
    }

    @Override
    public final void run () {
        radio.removeDialog ( 3 );
        Toast.makeText ( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show ();
    }

}
