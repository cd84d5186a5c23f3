/*
 * Cancelling the dialog this listener is attached to resets the activity's showingTrackInfo flag
 * to false.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener93700 implements DialogInterface.OnCancelListener {
    final Radio93700 radio;

    DialogCancelListener93700(Radio93700 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
