package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93642ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio93642 radio;

    Radio93642ProgressCancelListener(Radio93642 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
