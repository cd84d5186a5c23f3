/*
 * Clears showingTrackInfo on any button of the attached dialog; whichButton is ignored, so every
 * button acts alike.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener93699 implements DialogInterface.OnClickListener {
    final Radio93699 radio;

    DialogClickListener93699(Radio93699 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.radio.showingTrackInfo = false;
    }
}
