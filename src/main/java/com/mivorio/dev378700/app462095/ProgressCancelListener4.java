/*
 * On cancel of its dialog, stops Radio93704's trackTask with interruption, clears it and the
 * pending item and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ProgressCancelListener4
implements android.content.DialogInterface.OnCancelListener
{
    final Radio93704 radio;

    ProgressCancelListener4(Radio93704 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(radio.trackTask != null)
        {
            radio.trackTask.cancel(true);
            radio.trackTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
