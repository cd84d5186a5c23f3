/*
 * When the dialog is cancelled, stops the running track-info task of Radio93738, clears its
 * pending item and removes the loading dialog. If no task is running, cancelling has no effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancel the current track info task.
 */
final class CancelTrackLoadOnCancel implements DialogInterface.OnCancelListener {
    final Radio93738 radio;

    CancelTrackLoadOnCancel(final Radio93738 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;

            // close the loading dialog
            this.radio.removeDialog(3);
        }
    }
}
