/*
 * When a dialog is cancelled, interrupts any running track-info task, drops the task and its
 * pending item, and removes dialog 3. With no task running it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93682DismissListener implements DialogInterface.OnCancelListener {

	final Radio93682 radio;

	Radio93682DismissListener(Radio93682 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onCancel(DialogInterface dlg) {
		
        if (radio.trackInfoTask != null) {
            
			radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
			radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
	}
}
