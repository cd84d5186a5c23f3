/*
 * On cancel, if trackInfoTask exists, interrupts it and clears both it and the pending item, then
 * removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioCancelTaskListener2 implements DialogInterface.OnCancelListener {
    RadioCancelTaskListener2(Radio93702 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            // Passing true allows the running thread to be interrupted.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio93702 radio;
}
