/*
 * Clears showingTrackInfo when any button of the dialog is clicked; the button index is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissClickListener93713 implements DialogInterface.OnClickListener {
    final Radio93713 radio;

    DismissClickListener93713(Radio93713 r){
        radio = r;
    }



    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
