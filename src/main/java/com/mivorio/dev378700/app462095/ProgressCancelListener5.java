/*
 * Cancel handler that stops a running trackInfoLoader with interruption allowed, clears the loader
 * and the pending track item, and removes dialog 3. When no loader exists, cancelling changes
 * nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ProgressCancelListener5 implements DialogInterface.OnCancelListener {
    final Radio93647 radio;

    ProgressCancelListener5(Radio93647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio93647.clearTrackInfoLoader(radio);
            Radio93647.clearPendingTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }
}
