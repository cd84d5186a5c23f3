/*
 * A click on any button of the dialog, whatever its id, clears the parent's showingTrackInfo flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
	final Radio93701 radio;
	DialogClickListener4(Radio93701 parent) {
		radio = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;
	}
}
