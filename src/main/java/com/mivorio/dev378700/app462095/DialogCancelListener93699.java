/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener93699 implements DialogInterface.OnCancelListener {
    final Radio93699 radio;

    DialogCancelListener93699(Radio93699 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
