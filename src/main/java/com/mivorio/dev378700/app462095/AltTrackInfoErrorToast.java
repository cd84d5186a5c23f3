/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched. It
 * changes no pending lookup fields.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class AltTrackInfoErrorToast implements Runnable {
	final Radio93692 radio;
	
	AltTrackInfoErrorToast(Radio93692 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, 
			R.string.unable_to_get_track_info, 
			Toast.LENGTH_LONG).show();
	}
};
