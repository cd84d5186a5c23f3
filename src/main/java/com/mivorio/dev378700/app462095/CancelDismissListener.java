/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelDismissListener
    implements android.content.DialogInterface.OnCancelListener {

    CancelDismissListener(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }

    final Radio93636 radio;
}
