/*
 * When the dialog is cancelled, stops a running track info task with interruption, forgets the
 * pending item and removes dialog 3. With no task running it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93728CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio93728 radio;

    Radio93728CancelTaskListener ( Radio93728 r ) {
        radio = r;
    }

    @Override
    public final void onCancel ( DialogInterface dialog ) {
        if ( radio.trackInfoTask != null ) {
            radio.trackInfoTask.cancel ( true );
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog ( 3 );
        }
    }

}
