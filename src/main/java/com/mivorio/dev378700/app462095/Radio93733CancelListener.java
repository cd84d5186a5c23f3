/*
 * Marks the track info as no longer shown on the owning radio when the dialog is cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93733CancelListener implements DialogInterface.OnCancelListener {

    final Radio93733 radio;

    Radio93733CancelListener(final Radio93733 radio) {

        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        radio.showingTrackInfo = false;
    }
}
