package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio93650 radio;

    CancelTaskOnCancelAlt(Radio93650 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a running task there is nothing to abort and the state is left as it is.
        if (radio.trackInfoTask != null) {
            // Interrupting the task keeps a late result from reopening the info dialog.
            radio.trackInfoTask.cancel(true);
            Radio93650.refreshTrackInfo(radio);
            Radio93650.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
