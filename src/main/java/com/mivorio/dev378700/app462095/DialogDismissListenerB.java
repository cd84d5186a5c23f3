/*
 * Any button click on the attached dialog clears showingTrackInfo on Radio93635; the button index
 * is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogDismissListenerB implements DialogInterface.OnClickListener {

    final Radio93635 radio;

    DialogDismissListenerB(Radio93635 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
