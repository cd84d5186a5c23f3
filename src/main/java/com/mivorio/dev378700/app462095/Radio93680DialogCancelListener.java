package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/** Cancelling the track-info dialog clears the showing flag. */
final class Radio93680DialogCancelListener implements DialogInterface.OnCancelListener {
    private final Radio93680 radio;

    Radio93680DialogCancelListener(Radio93680 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
