/*
 * When the dialog is cancelled, stops the running track-info loader with interruption, forgets its
 * pending item and removes dialog 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio93633 radio;

    LoadCancelListener2(Radio93633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no loader is set, the cancel does nothing and dialog 3 is not removed.
        if(this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            this.radio.trackInfoLoader = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
