/*
 * When the dialog is cancelled, stops the running track-info task on the Radio93726, drops the
 * pending item and closes dialog 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioPlaybackCancelListenerB implements DialogInterface.OnCancelListener {

	final Radio93726 radio;
	
    RadioPlaybackCancelListenerB(Radio93726 container) {
		radio = container;
	}

	@Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in flight, a cancel does nothing.
        if (radio.trackInfoTask != null) {
            // Passing true lets a task that is already running be interrupted.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

}
