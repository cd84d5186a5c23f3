package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/** Closing the track-info dialog clears the showing flag. */
final class Radio93680OkClickListener implements DialogInterface.OnClickListener {
    private final Radio93680 radio;

    Radio93680OkClickListener(Radio93680 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
