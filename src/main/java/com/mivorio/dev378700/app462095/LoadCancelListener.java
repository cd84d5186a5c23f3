/*
 * When its dialog is cancelled, cancels any running info task and clears the task, the pending
 * item and dialog 3; with no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{

    LoadCancelListener(Radio93690 radio1)
    {
        super();
        this.radio = radio1;
    }

    public final void onCancel(final DialogInterface dialogInterface)
    {
        if (this.radio.infoTask != null) {
            // cancel(true) allows the task's thread to be interrupted, so the listener callback
            // that would show the info dialog is not expected to run.
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.pendingInfoItem = null;
            this.radio.removeDialog(3);
        }
    }

    final Radio93690 radio;

}
