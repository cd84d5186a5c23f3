package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels a running lookup and restores orientation.
 */
final class RadioDismissListener implements DialogInterface.OnCancelListener {

	final Radio93681 radio;

	RadioDismissListener(Radio93681 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onCancel(DialogInterface dlg) {
		
        // Without a task there is nothing to stop, so the dialog is left alone.
        if (radio.trackInfoTask != null) {
            
			// Passing true lets a running lookup be interrupted.
			radio.trackInfoTask.cancel(true);
            radio.enableOrientation();
			radio.stopTextToSpeech();
            radio.removeDialog(3);
        }
	}
}
