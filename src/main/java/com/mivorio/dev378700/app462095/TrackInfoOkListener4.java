/*
 * Button handler for Radio93647 that sets showingTrackInfo to false regardless of which button was
 * pressed.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoOkListener4 implements DialogInterface.OnClickListener {
    final Radio93647 radio;

    TrackInfoOkListener4(Radio93647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
