/*
 * Marks the track info as no longer shown on the owning radio when any dialog button is clicked.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93732ClickListener implements DialogInterface.OnClickListener {

    final Radio93732 radio;

    Radio93732ClickListener(final Radio93732 radio) {

        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        radio.showingTrackInfo = false;
    }
}
