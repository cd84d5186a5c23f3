/*
 * When the dialog is cancelled, marks the Radio93726 as no longer showing track info and leaves
 * the stored info fields as they are.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioStopCancelListenerB implements DialogInterface.OnCancelListener {

	final Radio93726 radio;

    RadioStopCancelListenerB(Radio93726 container) {
		radio = container;
	}

	@Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
