/*
 * Clears Radio93656.showingTrackInfo when the dialog is cancelled, resetting the flag that is set
 * before dialog 2 is shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

// Track dismiss cancel
final class DismissCancelListener6 implements DialogInterface.OnCancelListener {
	final Radio93656 radio;
	DismissCancelListener6(final Radio93656 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
