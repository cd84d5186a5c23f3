/*
 * Clears showingTrackInfo on Radio93735 when any button of its dialog is clicked; which button was
 * clicked is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener7 implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialogInterface, int i) {
        this.radio.showingTrackInfo = false;
    }
    
    // Fields
    
    final Radio93735 radio;

    // Constructor

    DialogClickListener7(final Radio93735 radio)
    {
    	this.radio = radio;
    }
}
