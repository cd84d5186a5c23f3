/*
 * On dialog cancel, interrupts any running load task, refreshes the track info view, clears the
 * load state through the helper and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener9 implements DialogInterface.OnCancelListener {
    CancelTaskListener9(Radio93654 helper) {
        radio = helper;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.asyncLoadTask != null) {
            radio.asyncLoadTask.cancel(true);
            Radio93654.refreshTrackInfoView(radio);
            Radio93654.clearTrackInfoLoad(radio);
            radio.removeDialog(3);
        }
    }

    private final Radio93654 radio;
}
