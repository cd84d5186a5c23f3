/*
 * Clears showingTrackInfo when any button of the dialog it is attached to is clicked; the which
 * argument is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93639DialogClickListener
	implements DialogInterface.OnClickListener
{
	Radio93639DialogClickListener(final Radio93639 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}

	private final Radio93639 radio;
}
