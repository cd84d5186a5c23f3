/*
 * When its dialog is cancelled, clears the Radio93703 flag that marks track info as showing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class PlayerCancelFlagListener implements DialogInterface.OnCancelListener {
    PlayerCancelFlagListener(Radio93703 radio) {
        this.radio = radio;
    }

    @Override
	public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio93703 radio;
}
