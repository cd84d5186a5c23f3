package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Reset the flag to stop showing the track info.
 */
final class ResetPlayingOnClick implements DialogInterface.OnClickListener {
    /**
     * Click listener for the track info dialog.
     */
    final Radio93738 radio;

    ResetPlayingOnClick(final Radio93738 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Cleared so a button press leaves the same state as cancelling the dialog.
        this.radio.showingTrackInfo = false;
    }
}
