/*
 * On any button click in its dialog, whatever which is, clears radio's showingTrackInfo flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93728ClickFlagListener implements DialogInterface.OnClickListener {

    final Radio93728 radio;

    Radio93728ClickFlagListener ( Radio93728 r ) {
        radio = r;
    }

    @Override
    public final void onClick ( DialogInterface dialog, int which ) {
        radio.showingTrackInfo = false;
    }

}
