package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Any button of the dialog clears the showing flag, whichever button was pressed.
 */
final class Radio93721DialogClickListener implements DialogInterface.OnClickListener {
	
	private final Radio93721 radio;
	
	Radio93721DialogClickListener(Radio93721 radio) {
		this.radio = radio;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
