/*
 * On dialog cancel, cancels the radio's info task with interruption allowed, forgets the task and
 * its item, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

    final Radio93694 radio;

    CancelTaskListener3(Radio93694 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.infoItem = null;
            radio.removeDialog(3);
        }
    }
}
