/*
 * When the dialog is cancelled while infoLoader is set, this cancels the loader with interruption
 * and clears the loader and the pending track. It then removes dialog 3; with no loader it does
 * nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/* 
 * Listener for track info task cancellation
 */
final class CancelTaskListener7 implements DialogInterface.OnCancelListener {
	final Radio93730 radio;

    CancelTaskListener7(Radio93730 radio) {
    	this.radio = radio;
    }
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoLoader != null) {
			radio.infoLoader.cancel(true);
			radio.infoLoader = null;
			radio.pendingTrack = null;
			radio.removeDialog(3);
		}
	}
}
