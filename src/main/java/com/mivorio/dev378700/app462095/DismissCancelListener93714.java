/*
 * Resets showingTrackInfo on the Radio93714 activity whenever the dialog it is attached to gets
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissCancelListener93714 implements DialogInterface.OnCancelListener{
    final Radio93714 radio;

    DismissCancelListener93714 (Radio93714 r) {
        radio = r;
    }


    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
