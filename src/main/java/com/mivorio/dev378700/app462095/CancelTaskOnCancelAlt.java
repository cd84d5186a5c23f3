/*
 * On dialog cancel, if Radio93689 has a trackInfoLoader, it cancels it with interruption. It then
 * clears the loader and pending track item through the screen's static helpers and removes dialog
 * 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio93689 radio;

    CancelTaskOnCancelAlt(Radio93689 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null loader leaves everything, including dialog 3, unchanged.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio93689.clearTrackInfoLoader(radio);
            Radio93689.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
