/*
 * Clears the owning Radio93682's showingTrackInfo flag when a dialog using this listener is
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93682CancelListener implements DialogInterface.OnCancelListener {

	final Radio93682 radio;

	Radio93682CancelListener(Radio93682 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onCancel(DialogInterface dlg) {
		
		radio.showingTrackInfo = false;
	}
}
