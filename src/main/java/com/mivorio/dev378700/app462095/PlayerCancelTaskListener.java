/*
 * On cancel, if an info task exists, interrupts it and clears both it and the pending item, then
 * removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class PlayerCancelTaskListener implements DialogInterface.OnCancelListener {
    PlayerCancelTaskListener(Radio93703 radio) {
        this.radio = radio;
    }

    @Override
	public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            // Passing true allows the task's running thread to be interrupted.
            radio.infoTask.cancel(true);
            Radio93703.clearInfoTask(radio);
            Radio93703.clearPendingTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }

    final Radio93703 radio;
}
