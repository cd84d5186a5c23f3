package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog interrupts the running lookup and closes the dialog; without a
 * loader nothing happens.
 */
final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio93633 radio;

    LoadCancelListener2(Radio93633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            Radio93633.access$5000(this.radio);
            Radio93633.access$4200(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
