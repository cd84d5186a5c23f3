/*
 * When loading dialog 3 is cancelled, this cancels trackInfoLoader, forgets the pending item and
 * discards the dialog.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioLoadCancelListener implements DialogInterface.OnCancelListener {
	final Radio93691 radio;
	
	RadioLoadCancelListener(Radio93691 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// Guarded on the loader, so a cancel after a completion callback or an earlier cancel has
		// nulled it does nothing.
		if (this.radio.trackInfoLoader != null) {
		    this.radio.trackInfoLoader.cancel(true);
		    this.radio.trackInfoLoader = null;
		    this.radio.pendingTrackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
};
