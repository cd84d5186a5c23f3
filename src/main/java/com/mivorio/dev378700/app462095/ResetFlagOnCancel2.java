/*
 * Clears Radio93668's showingTrackInfo flag on dialog cancel; TrackInfoUpdate sets it true before
 * showing dialog 2.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetFlagOnCancel2 implements DialogInterface.OnCancelListener {

	final Radio93668 radio;

	ResetFlagOnCancel2(final Radio93668 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
