/*
 * Clears the owning Radio93720's showingTrackInfo flag whenever any button of the dialog it is
 * attached to is clicked.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93720DialogClickListener implements DialogInterface.OnClickListener {
	
	private final Radio93720 radio;
	
	Radio93720DialogClickListener(Radio93720 radio) {
		this.radio = radio;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
