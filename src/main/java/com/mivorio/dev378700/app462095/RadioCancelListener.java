package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the info dialog is cancelled.
 */
final class RadioCancelListener implements DialogInterface.OnCancelListener {

	final Radio93681 radio;

	RadioCancelListener(Radio93681 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onCancel(DialogInterface dlg) {
		
		radio.showingTrackInfo = false;
	}
}
