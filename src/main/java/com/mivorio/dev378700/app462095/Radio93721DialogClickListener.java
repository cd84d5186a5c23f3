/*
 * Clears the owning Radio93693's showingTrackInfo flag whenever any button of the attached dialog
 * is clicked.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93721DialogClickListener implements DialogInterface.OnClickListener {
	
	private final Radio93693 radio;
	
	Radio93721DialogClickListener(Radio93693 radio) {
		this.radio = radio;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
