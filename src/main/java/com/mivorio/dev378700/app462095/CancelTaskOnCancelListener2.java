package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that stops Radio93637's in-progress metadata task
 * when the loading dialog is canceled by the user.
 */
final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {

    final Radio93637 radio;

    CancelTaskOnCancelListener2(Radio93637 radio) {
        this.radio = radio;
    }

    /**
     * With no task running nothing happens, so the loading dialog is not removed by this listener
     * in that case.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            // Passing true lets the running task be interrupted instead of only skipping its
            // result.
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
