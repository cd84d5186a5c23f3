package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that clears Radio93637's showingTrackInfo flag when
 * the metadata dialog is canceled.
 */
final class DismissCancelListener5 implements DialogInterface.OnCancelListener {

    final Radio93637 radio;

    DismissCancelListener5(Radio93637 radio) {
        this.radio = radio;
    }

    /**
     * Clearing the flag lets later code tell that no track-info dialog is up any more after a back
     * press or outside tap.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
