/*
 * Marks the track info as no longer shown on the owning radio when any dialog button is clicked.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93733ClickListener implements DialogInterface.OnClickListener {

    final Radio93733 radio;

    Radio93733ClickListener(final Radio93733 radio) {

        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        radio.showingTrackInfo = false;
    }
}
