package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/** Cancelling the progress dialog stops the running track-info lookup. */
final class Radio93693TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio93693 radio;

    Radio93693TaskCancelListener(Radio93693 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
