/*
 * Closes dialog 3 on the Radio93725 and shows a long toast saying track info could not be fetched;
 * it touches a dialog and a toast, so it must run on the UI thread.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class RadioTrackInfoErrorTask implements Runnable {

	final Radio93725 radio;
	
    RadioTrackInfoErrorTask(Radio93725 container) {
		radio = container;
	}

	@Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio,  R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
