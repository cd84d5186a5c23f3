/*
 * Sets Radio93689's showingTrackInfo to false on dialog cancel and does nothing else.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClearFlagOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio93689 radio;

    ClearFlagOnCancelAlt(Radio93689 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
