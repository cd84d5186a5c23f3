/*
 * Clears Radio93693's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93721LoadCancelListener implements DialogInterface.OnCancelListener {
	
	private final Radio93693 radio;
	
	Radio93721LoadCancelListener(Radio93693 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
