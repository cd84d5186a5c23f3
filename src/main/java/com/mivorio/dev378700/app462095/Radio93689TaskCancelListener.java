package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/** Cancelling the progress dialog stops the running track-info lookup. */
final class Radio93689TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio93689 radio;

    Radio93689TaskCancelListener(Radio93689 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio93689.clearTrackInfoLoader(radio);
            Radio93689.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
