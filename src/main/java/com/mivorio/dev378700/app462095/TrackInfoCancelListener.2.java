package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops any running lookup.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio93646 radio;

    TrackInfoCancelListener(Radio93646 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When no loader is running, nothing is done and dialog 3 stays up.
        if (radio.trackInfoLoader != null) {
            // true interrupts the worker thread if the lookup is already running.
            radio.trackInfoLoader.cancel(true);
            radio.resetTrackInfoLoader();
            radio.clearTrackInfo();
            radio.removeDialog(3);
        }
    }
}
