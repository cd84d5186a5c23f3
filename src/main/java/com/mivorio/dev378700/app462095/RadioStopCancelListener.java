/*
 * When the dialog is cancelled, marks the Radio93725 as no longer showing track info and leaves
 * the stored info fields as they are.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioStopCancelListener implements DialogInterface.OnCancelListener {

	final Radio93725 radio;

    RadioStopCancelListener(Radio93725 container) {
		radio = container;
	}

	@Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
