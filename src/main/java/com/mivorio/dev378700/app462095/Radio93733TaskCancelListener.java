/*
 * Cancels the running track info loader, with interruption, when the dialog it listens to is
 * cancelled. It then clears the loader and the pending item and removes dialog id 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93733TaskCancelListener implements DialogInterface.OnCancelListener {

    final Radio93733 radio;

    Radio93733TaskCancelListener(final Radio93733 radio) {

        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // When no loader is running, the cancel leaves everything as it is.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
