/*
 * On cancel, it interrupts any running infoLoadTask, clears that task and pendingInfoItem, and
 * removes dialog 3. With no task running, it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
	final Radio93656 radio;
	CancelLoadListener2(final Radio93656 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (radio.infoLoadTask != null) {
			radio.infoLoadTask.cancel(true);
			radio.infoLoadTask = null;
			radio.pendingInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
