/*
 * Clears showingTrackInfo on Radio93735 when its dialog is cancelled, so the track info is no
 * longer marked as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener {
    public void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }

    // Fields

    final Radio93735 radio;

    // Constructor

    DialogCancelListener7(final Radio93735 radio)
    {
        this.radio = radio;
    }
}
