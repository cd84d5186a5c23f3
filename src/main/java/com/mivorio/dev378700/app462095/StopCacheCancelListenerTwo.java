/*
 * On cancel of its dialog, stops Radio93706's currentTask with interruption, clears it and the
 * pending item and removes dialog 3; with no task running it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class StopCacheCancelListenerTwo
implements android.content.DialogInterface.OnCancelListener
{
    final Radio93706 radio;

    StopCacheCancelListenerTwo(Radio93706 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(radio.currentTask != null)
        {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
