/*
 * On any dialog button click, whichever button it is, marks the Radio93726 as no longer showing
 * track info and keeps the stored info fields.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioStopClickListenerB implements DialogInterface.OnClickListener {

	final Radio93726 radio;
	
    RadioStopClickListenerB(Radio93726 container) {
		radio = container;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
