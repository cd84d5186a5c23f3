/*
 * Handles cancellation of its dialog by stopping the running track info task, allowing
 * interruption, then clearing the task and pending item and removing dialog 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio93719 radio;

    TaskCancelListener2(Radio93719 paramRadio93719) {
        radio = paramRadio93719;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        // With no task running the cancel does nothing, so dialog 3 is left as it is.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio93719.clearTrackInfoTask(radio);
            Radio93719.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
