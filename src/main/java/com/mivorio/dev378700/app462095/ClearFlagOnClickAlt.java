/*
 * Sets Radio93689's showingTrackInfo to false on any button click, ignoring which.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClearFlagOnClickAlt implements DialogInterface.OnClickListener {
    final Radio93689 radio;

    ClearFlagOnClickAlt(Radio93689 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
