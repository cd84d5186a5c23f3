/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it listens on is cancelled, so
 * the track info no longer counts as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissCancelListener93713 implements DialogInterface.OnCancelListener {
    final Radio93713 radio;

    DismissCancelListener93713(Radio93713 r){
        radio = r;
    }


    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
