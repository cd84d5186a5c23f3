/*
 * When the loading dialog is cancelled, this interrupts the pending track-info task, clears the
 * pending item and removes dialog id 3. With no pending task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTrackLoadListener93699 implements DialogInterface.OnCancelListener {
    final Radio93699 radio;

    CancelTrackLoadListener93699(Radio93699 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.pendingTask != null) {
            // cancel(true) permits interrupting the running lookup.
            this.radio.pendingTask.cancel(true);
            this.radio.pendingTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
