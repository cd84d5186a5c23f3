/*
 * Clears showingTrackInfo on Radio93697 when a dialog is cancelled, so the flag stops reporting
 * the information as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioCancelFlagListener implements DialogInterface.OnCancelListener {
    
    final Radio93697 radio;    

    RadioCancelFlagListener(Radio93697 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
