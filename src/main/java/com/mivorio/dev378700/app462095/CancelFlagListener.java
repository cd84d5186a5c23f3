/*
 * Clears showingTrackInfo on Radio93694 when a dialog is cancelled, so the flag no longer reports
 * the information as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    
    final Radio93694 radio;    

    CancelFlagListener(Radio93694 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
