/*
 * Clears showingTrackInfo on Radio93694 when any dialog button is clicked, whatever button index
 * is passed.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {

    final Radio93694 radio;

    ClickFlagListener(Radio93694 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
