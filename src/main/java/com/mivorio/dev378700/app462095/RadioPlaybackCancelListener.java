/*
 * When the dialog is cancelled, stops the running fetch task on the Radio93725, drops the pending
 * track and closes dialog 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioPlaybackCancelListener implements DialogInterface.OnCancelListener {

	final Radio93725 radio;
	
    RadioPlaybackCancelListener(Radio93725 container) {
		radio = container;
	}

	@Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in flight, a cancel does nothing.
        if (radio.fetchTask != null) {
            // Passing true lets a task that is already running be interrupted.
            radio.fetchTask.cancel(true);
            radio.fetchTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }

}
