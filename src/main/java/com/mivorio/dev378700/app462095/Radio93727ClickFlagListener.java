/*
 * On any button click in its dialog, whatever which is, clears radio's showingTrackInfo flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93727ClickFlagListener implements DialogInterface.OnClickListener {

    final Radio93727 radio;

    Radio93727ClickFlagListener ( Radio93727 r ) {
        radio = r;
    }

    @Override
    public final void onClick ( DialogInterface dialog, int which ) {
        radio.showingTrackInfo = false;
    }

}
