/*
 * When a dialog is cancelled while a task is pending, cancels that task with interruption allowed,
 * clears the pending task and item, and removes dialog 3. With no pending task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadListener
    implements android.content.DialogInterface.OnCancelListener {

    CancelLoadListener(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio93636 radio;
}
