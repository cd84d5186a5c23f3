/*
 * A click on any of the dialog's buttons, whatever its index, resets showingTrackInfo to false.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClickResetListenerV2 implements DialogInterface.OnClickListener {
    ClickResetListenerV2(Radio93655 helper) {
        radio = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    private final Radio93655 radio;
}
