/*
 * When the dialog is cancelled, stops a running info task with interruption, forgets the pending
 * item and removes dialog 3. With no task running it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93727CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio93727 radio;

    Radio93727CancelTaskListener ( Radio93727 r ) {
        radio = r;
    }

    @Override
    public final void onCancel ( DialogInterface dialog ) {
        if ( radio.infoTask != null ) {
            radio.infoTask.cancel ( true );
            radio.infoTask = null;
            radio.pendingItem = null;
            radio.removeDialog ( 3 );
        }
    }

}
