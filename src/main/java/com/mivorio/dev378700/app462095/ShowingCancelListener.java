/*
 * Clears showingTrackInfo on a Radio93680 when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ShowingCancelListener implements DialogInterface.OnCancelListener {
    final Radio93680 radio;

    ShowingCancelListener(Radio93680 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
