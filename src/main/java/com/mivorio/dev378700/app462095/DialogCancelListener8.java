/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener8 implements DialogInterface.OnCancelListener {
    final Radio93633 radio;

    DialogCancelListener8(Radio93633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
