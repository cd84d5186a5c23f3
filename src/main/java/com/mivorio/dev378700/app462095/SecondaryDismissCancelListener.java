package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears Radio93638's showingTrackInfo flag when its track info dialog is
 * canceled.
 */
final class SecondaryDismissCancelListener implements DialogInterface.OnCancelListener {

    final Radio93638 radio;

    SecondaryDismissCancelListener(Radio93638 radio) {
        this.radio = radio;
    }

    /**
     * The flag is cleared so later code knows the track info dialog is gone after a cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
