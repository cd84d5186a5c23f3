/*
 * Any button click on its dialog clears the Radio93703 flag that marks track info as showing;
 * which button does not matter.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class PlayerDismissFlagListener implements DialogInterface.OnClickListener {
    PlayerDismissFlagListener(Radio93703 radio) {
        this.radio = radio;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio93703 radio;
}
