/*
 * When its dialog is cancelled, cancels any running trackInfoTask with true, clears the task and
 * trackInfoItem, and removes dialog 3; with no task set it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener5
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener5(Radio93715 radio93715)
    {
        radio = radio93715;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio93715 radio;
}
