/*
 * Clears showingTrackInfo on Radio93739 for whichever dialog button is pressed, since the which
 * argument is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Reset the flag to stop showing the track info.
 */
final class SecondResetPlayingOnClick implements DialogInterface.OnClickListener {
    final Radio93739 radio;

    SecondResetPlayingOnClick(final Radio93739 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.radio.showingTrackInfo = false;
    }
}
