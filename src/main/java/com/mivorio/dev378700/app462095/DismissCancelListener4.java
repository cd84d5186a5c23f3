/*
 * Clears showingTrackInfo when the track info dialog is cancelled, so the activity no longer
 * treats it as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/* 
 * Listener for track info dialog cancellation
 */
final class DismissCancelListener4 implements DialogInterface.OnCancelListener {
	final Radio93730 radio;
	
	DismissCancelListener4(Radio93730 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
