/*
 * When its dialog is cancelled, cancels a running infoTask with interruption, clears the task and
 * the pending item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialogInterface) {
    	if(this.radio.infoTask != null) {
    		this.radio.infoTask.cancel(true);
    		this.radio.infoTask = null;
    		this.radio.pendingItem = null;
    		this.radio.removeDialog(3);
    	}
	}
	
	final Radio93735 radio;
	
	CancelDownloadListener(final Radio93735 radio)
	{
		this.radio = radio;
	}
}
