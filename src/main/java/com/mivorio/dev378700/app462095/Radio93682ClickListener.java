/*
 * Clears the owning Radio93682's showingTrackInfo flag when any dialog button is clicked,
 * whichever one it is.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93682ClickListener implements DialogInterface.OnClickListener {

	final Radio93682 radio;

	Radio93682ClickListener(Radio93682 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int which) {
		
		radio.showingTrackInfo = false;
	}
}
