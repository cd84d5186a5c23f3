package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 interrupts the running info task; with no task, nothing happens.
 */
final class Radio93721TaskCancelListener implements DialogInterface.OnCancelListener {
	
	private final Radio93721 radio;
	
	Radio93721TaskCancelListener(Radio93721 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
    	if (radio.infoLoadTask != null) {
    		// true lets the task's thread be interrupted, not only flagged.
    		radio.infoLoadTask.cancel(true);
    		
    		Radio93721.access$5000(radio);
    		Radio93721.access$4200(radio);
    		
    		radio.removeDialog(3);
    	}
    }
}
