/*
 * Cancelling the dialog this listener is attached to clears the parent's showingTrackInfo flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
	final Radio93701 radio;
	DialogCancelListener4(Radio93701 parent) {
		radio = parent;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
