/*
 * Resets the activity's showingTrackInfo flag on any button click of its dialog, whichever button
 * it was.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissClickListener93714 implements DialogInterface.OnClickListener {
    final Radio93714 radio;

    DismissClickListener93714 (Radio93714 r) {
        radio = r;
    }


    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
