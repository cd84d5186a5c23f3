/*
 * On any dialog button click, whichever button it is, marks the Radio93725 as no longer showing
 * track info and keeps the stored info fields.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioStopClickListener implements DialogInterface.OnClickListener {

	final Radio93725 radio;
	
    RadioStopClickListener(Radio93725 container) {
		radio = container;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
