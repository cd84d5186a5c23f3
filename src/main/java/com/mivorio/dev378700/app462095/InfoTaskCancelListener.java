package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when the loading dialog is cancelled.
 */
final class InfoTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio93663 radio;

    InfoTaskCancelListener(Radio93663 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task running, cancelling the loading dialog leaves all track info state as it
        // is.
        if (radio.infoTask != null) {
            // Passing true lets the running lookup be interrupted instead of left to finish.
            radio.infoTask.cancel(true);
            Radio93663.resetTrackInfoState(radio);
            Radio93663.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
