/*
 * Clears radio's showingTrackInfo flag when the dialog is cancelled, so it is no longer treated as
 * open.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93727CancelFlagListener implements DialogInterface.OnCancelListener {

    final Radio93727 radio;

    Radio93727CancelFlagListener ( Radio93727 r ) {
        radio = r;
    }

    @Override
    public final void onCancel ( DialogInterface dialog ) {
        radio.showingTrackInfo = false;
    }

}
