/*
 * On dialog cancel, stops any running infoLoadTask with interruption, clears the task and pending
 * item through Radio93720's helpers, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93720TaskCancelListener implements DialogInterface.OnCancelListener {
	
	private final Radio93720 radio;
	
	Radio93720TaskCancelListener(Radio93720 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
    	if (radio.infoLoadTask != null) {
    		radio.infoLoadTask.cancel(true);
    		
    		Radio93720.clearInfoLoadTask(radio);
    		Radio93720.clearPendingItem(radio);
    		
    		radio.removeDialog(3);
    	}
    }
}
