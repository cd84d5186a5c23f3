/*
 * Sets Radio93649's showingTrackInfo to false when the dialog is cancelled; it dismisses no dialog
 * itself.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio93649 radio;

    ClearFlagOnCancel(Radio93649 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
