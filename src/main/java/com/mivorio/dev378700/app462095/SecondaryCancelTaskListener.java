/*
 * Cancels the running trackInfoTask, allowing interruption, then clears the task and pending item
 * and removes dialog 3. With no task running, the cancel has no effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancels Radio93638's in-progress metadata task when its
 * loading dialog is canceled.
 */
final class SecondaryCancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio93638 radio;

    SecondaryCancelTaskListener(Radio93638 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.gettingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
