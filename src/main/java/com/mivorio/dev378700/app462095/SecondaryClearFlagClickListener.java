package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears Radio93638's showingTrackInfo flag when the metadata dialog is
 * closed.
 */
final class SecondaryClearFlagClickListener implements DialogInterface.OnClickListener {

    final Radio93638 radio;

    SecondaryClearFlagClickListener(Radio93638 radio) {
        this.radio = radio;
    }

    /**
     * Any button closes the dialog and clears the flag.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
