package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when the loading dialog is cancelled.
 */
final class InfoTaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio93664 radio;

    InfoTaskCancelListener2(Radio93664 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task running, cancelling the loading dialog leaves all track info state as it
        // is.
        if (radio.infoTask != null) {
            // Passing true lets the running lookup be interrupted instead of left to finish.
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
