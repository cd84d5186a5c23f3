/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, so the
 * activity stops treating that dialog as shown.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93639DialogCancelListener
	implements DialogInterface.OnCancelListener
{
	Radio93639DialogCancelListener(final Radio93639 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	private final Radio93639 radio;
}
