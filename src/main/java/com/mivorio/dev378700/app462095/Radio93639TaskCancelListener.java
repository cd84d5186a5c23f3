/*
 * When the dialog it is attached to is cancelled, cancels the running track-info task with
 * interruption, clears it and the pending item, and removes dialog 3. Does nothing when no task is
 * set.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93639TaskCancelListener
	implements DialogInterface.OnCancelListener
{
	Radio93639TaskCancelListener(final Radio93639 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}

	private final Radio93639 radio;
}
