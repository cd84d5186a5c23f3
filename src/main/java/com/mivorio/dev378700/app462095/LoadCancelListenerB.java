/*
 * Cancelling the attached dialog, for example with the back key, clears showingTrackInfo on
 * Radio93635.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class LoadCancelListenerB implements DialogInterface.OnCancelListener {

    final Radio93635 radio;

    LoadCancelListenerB(Radio93635 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
