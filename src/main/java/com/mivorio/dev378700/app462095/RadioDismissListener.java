/*
 * When a dialog is cancelled, cancels the running info loader with interruption, drops it and the
 * pending item, and removes dialog 3. Without a loader it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioDismissListener implements DialogInterface.OnCancelListener {

	final Radio93681 radio;

	RadioDismissListener(Radio93681 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onCancel(DialogInterface dlg) {
		
        if (radio.infoLoader != null) {
            
			radio.infoLoader.cancel(true);
            radio.infoLoader = null;
			radio.pendingItem = null;
            radio.removeDialog(3);
        }
	}
}
