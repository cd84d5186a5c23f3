/*
 * Cancel listener that sets Radio93646's showingTrackInfo to false whenever the attached dialog is
 * cancelled, such as by the back key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnCancelListener {
    final Radio93646 radio;

    TrackInfoDismissListener(Radio93646 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
