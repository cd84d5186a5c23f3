package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/** Cancelling the progress dialog stops the running track-info lookup. */
final class Radio93680ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final Radio93680 radio;

    Radio93680ProgressCancelListener(Radio93680 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
