/*
 * When the attached dialog is cancelled, clears showingTrackInfo so the track info is no longer
 * marked as showing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
    CancelResetListener(Radio93654 helper) {
        radio = helper;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    private final Radio93654 radio;
}
