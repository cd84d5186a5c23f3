/*
 * On dialog cancel, interrupts the running load task, clears both the task and the pending track
 * item, then removes dialog 3. A second cancel finds no task and does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListenerV2 implements DialogInterface.OnCancelListener {
    CancelTaskListenerV2(Radio93655 helper) {
        radio = helper;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.asyncLoadTask != null) {
            radio.asyncLoadTask.cancel(true);
            radio.asyncLoadTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

    private final Radio93655 radio;
}
