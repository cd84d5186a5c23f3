/*
 * Clears showingTrackInfo on any dialog button click, whatever the which value.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/* 
 * Listener for track info dialog click
 */
final class DismissClickListener3 implements DialogInterface.OnClickListener {
	final Radio93730 radio;
	
	DismissClickListener3(Radio93730 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
