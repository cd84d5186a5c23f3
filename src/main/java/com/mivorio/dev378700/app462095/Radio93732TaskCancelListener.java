/*
 * Cancels the running track info lookup, with interruption, when the dialog it listens to is
 * cancelled. It then clears the task and the pending item and removes dialog id 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93732TaskCancelListener implements DialogInterface.OnCancelListener {

    final Radio93732 radio;

    Radio93732TaskCancelListener(final Radio93732 radio) {

        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // When no task is running, the cancel does nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
