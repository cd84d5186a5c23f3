/*
 * Clears Radio93676's showingTrackInfo flag on a dialog button click, ignoring which button was
 * pressed and changing nothing else.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetFlagOnClickSecondary implements DialogInterface.OnClickListener {

	final Radio93676 radio;

	ResetFlagOnClickSecondary(final Radio93676 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
