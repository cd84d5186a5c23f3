package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/** Cancelling the progress dialog stops the running track-info lookup. */
final class Radio93645TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio93645 radio;

    Radio93645TaskCancelListener(Radio93645 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio93645.clearTrackInfoTask(radio);
            Radio93645.clearTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }
}
