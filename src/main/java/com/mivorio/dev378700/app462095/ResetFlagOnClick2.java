/*
 * Clears Radio93668's showingTrackInfo flag on any dialog button click, whichever button value
 * arrives.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetFlagOnClick2 implements DialogInterface.OnClickListener {

	final Radio93668 radio;

	ResetFlagOnClick2(final Radio93668 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
