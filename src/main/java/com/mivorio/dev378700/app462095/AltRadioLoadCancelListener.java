/*
 * When loading dialog 3 is cancelled, this cancels the pending lookup task, forgets its item and
 * discards the dialog.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class AltRadioLoadCancelListener implements DialogInterface.OnCancelListener {
	final Radio93692 radio;
	
	AltRadioLoadCancelListener(Radio93692 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// Guarded on the task, so a cancel after a completion callback or an earlier cancel has
		// nulled it does nothing.
		if (this.radio.pendingItemTask != null) {
		    this.radio.pendingItemTask.cancel(true);
		    this.radio.pendingItemTask = null;
		    this.radio.pendingItem = null;
			this.radio.removeDialog(3);
		}
	}
};
