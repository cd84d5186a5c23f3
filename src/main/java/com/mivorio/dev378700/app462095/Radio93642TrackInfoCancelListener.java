package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93642TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio93642 radio;

    Radio93642TrackInfoCancelListener(Radio93642 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
