/*
 * Cancelling the attached dialog, for example with the back key, clears showingTrackInfo on
 * Radio93645.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener {

    final Radio93645 radio;

    LoadCancelListener3(Radio93645 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
