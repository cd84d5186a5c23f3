package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears the showing flag when a dialog button is pressed.
 */
final class RadioClickListener implements DialogInterface.OnClickListener {

	final Radio93681 radio;

	RadioClickListener(Radio93681 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int which) {
		
		radio.showingTrackInfo = false;
	}
}
