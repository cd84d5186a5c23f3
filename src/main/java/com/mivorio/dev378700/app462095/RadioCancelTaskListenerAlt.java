/*
 * When a dialog is cancelled, stops the pending info task, clears it together with trackInfoItem
 * and removes dialog 3; if no task is pending, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioCancelTaskListenerAlt implements DialogInterface.OnCancelListener
{
    final Radio93712 radio;
    RadioCancelTaskListenerAlt(final Radio93712 rd)
    {
        radio=rd;
    }
    public final void onCancel(final DialogInterface arg0)
    {
        if (radio.infoTask!=null)
        {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
