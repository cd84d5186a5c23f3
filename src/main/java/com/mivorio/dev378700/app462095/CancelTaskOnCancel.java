/*
 * Runs when the dialog is cancelled while Radio93649 has an infoTask. It cancels the task, clears
 * infoTask and pendingItem and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Radio93649 radio;

    CancelTaskOnCancel(Radio93649 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            // cancel(true) allows the running background thread to be interrupted.
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
