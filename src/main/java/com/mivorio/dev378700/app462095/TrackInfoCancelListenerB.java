/*
 * Cancelling the attached dialog while infoLoader is set cancels it with true, clears infoLoader
 * and infoItem on Radio93635 and removes dialog 3. Otherwise it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoCancelListenerB implements DialogInterface.OnCancelListener {

    final Radio93635 radio;

    TrackInfoCancelListenerB(Radio93635 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoLoader != null) {
            radio.infoLoader.cancel(true);
            radio.infoLoader = null;
            radio.infoItem = null;
            // 3 is the loading dialog
            radio.removeDialog(3);
        }
    }
}
