/*
 * When the dialog is cancelled, marks the Radio93647 activity as no longer showing track info by
 * clearing showingTrackInfo.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoCancelListener5 implements DialogInterface.OnCancelListener {
    final Radio93647 radio;

    TrackInfoCancelListener5(Radio93647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
