/*
 * On dialog cancel, cancels the radio's track info loader with interruption allowed, drops the
 * loader and its item, and removes dialog 3. Without a loader, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioCancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio93697 radio;

    RadioCancelTaskListener(Radio93697 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
