package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93642OkClickListener implements DialogInterface.OnClickListener {
    final Radio93642 radio;

    Radio93642OkClickListener(Radio93642 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
