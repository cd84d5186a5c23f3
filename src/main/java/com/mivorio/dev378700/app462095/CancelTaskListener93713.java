/*
 * When the lookup dialog is cancelled, cancels the running task with interruption, clears it and
 * the pending track, and removes dialog 3. It does nothing if no task is set.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener93713 implements DialogInterface.OnCancelListener {
    final Radio93713 radio;

    CancelTaskListener93713 (Radio93713 r) {
        radio = r;
    }


    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
