package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Reset the flag to stop showing the track info.
 */
final class ResetPlayingOnCancel implements DialogInterface.OnCancelListener {
    /**
     * Cancel listener for the track info dialog.
     */
    final Radio93738 radio;

    ResetPlayingOnCancel(final Radio93738 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cleared so the track info dialog is treated as closed after a back-press dismissal.
        this.radio.showingTrackInfo = false;
    }
}
