/*
 * Clears showingTrackInfo on Radio93697 when any dialog button is clicked, whatever button index
 * is passed.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioClickFlagListener implements DialogInterface.OnClickListener {

    final Radio93697 radio;

    RadioClickFlagListener(Radio93697 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
