/*
 * When its dialog is cancelled, clears the Radio93702 flag that marks track info as showing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioCancelFlagListener2 implements DialogInterface.OnCancelListener {
    RadioCancelFlagListener2(Radio93702 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio93702 radio;
}
