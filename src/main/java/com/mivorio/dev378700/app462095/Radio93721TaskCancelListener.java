/*
 * On dialog cancel, stops any running trackInfoTask with interruption, nulls the task and the
 * pending item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93721TaskCancelListener implements DialogInterface.OnCancelListener {
	
	private final Radio93693 radio;
	
	Radio93721TaskCancelListener(Radio93693 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
    	if (radio.trackInfoTask != null) {
    		radio.trackInfoTask.cancel(true);
    		
    		radio.trackInfoTask = null;
    		radio.pendingTrackInfoItem = null;
    		
    		radio.removeDialog(3);
    	}
    }
}
