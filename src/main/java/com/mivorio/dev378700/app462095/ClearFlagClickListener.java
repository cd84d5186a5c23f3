package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Dialog click listener that clears Radio93637's showingTrackInfo flag when
 * the metadata dialog is closed.
 */
final class ClearFlagClickListener implements DialogInterface.OnClickListener {

    final Radio93637 radio;

    ClearFlagClickListener(Radio93637 radio) {
        this.radio = radio;
    }

    /**
     * The flag is cleared whichever button is pressed, since the value of which is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
