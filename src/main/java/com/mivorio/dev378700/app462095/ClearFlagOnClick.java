/*
 * Sets Radio93649's showingTrackInfo to false on any button click, whatever the which value; it
 * removes no dialog.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClearFlagOnClick implements DialogInterface.OnClickListener {
    final Radio93649 radio;

    ClearFlagOnClick(Radio93649 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
