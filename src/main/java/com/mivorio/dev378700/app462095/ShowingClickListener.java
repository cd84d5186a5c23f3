/*
 * Clears showingTrackInfo on a Radio93680 when any button of its dialog is pressed, whatever the
 * which value.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ShowingClickListener implements DialogInterface.OnClickListener {
    final Radio93680 radio;

    ShowingClickListener(Radio93680 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
