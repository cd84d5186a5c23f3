/*
 * Clears Radio93656.showingTrackInfo on a click of any dialog button, the same reset that
 * DismissCancelListener6 performs on cancel.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

// Track dismiss click
final class DismissClickListener4 implements DialogInterface.OnClickListener {
	final Radio93656 radio;
	DismissClickListener4(final Radio93656 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
