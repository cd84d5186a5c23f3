/*
 * When the dialog is cancelled, stops the pending task of Radio93739, clears pendingTrackInfoItem
 * and removes the loading dialog. If no task is pending, the cancel has no effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancel the current track info task.
 */
final class SecondCancelTrackLoadOnCancel implements DialogInterface.OnCancelListener {
    final Radio93739 radio;

    SecondCancelTrackLoadOnCancel(final Radio93739 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.radio.pendingTask != null) {
            this.radio.pendingTask.cancel(true);
            this.radio.pendingTask = null;
            this.radio.pendingTrackInfoItem = null;

            // close the loading dialog
            this.radio.removeDialog(3);
        }
    }
}
