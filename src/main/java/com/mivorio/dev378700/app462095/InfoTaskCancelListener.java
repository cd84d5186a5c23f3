package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when the loading dialog is cancelled.
 */
final class InfoTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio93680 radio;

    InfoTaskCancelListener(Radio93680 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task running, cancelling the loading dialog leaves all track info state as it
        // is.
        if (radio.trackInfoTask != null) {
            // Passing true lets the running lookup be interrupted instead of left to finish.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
