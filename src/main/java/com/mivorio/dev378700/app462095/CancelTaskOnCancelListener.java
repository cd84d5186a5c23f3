/*
 * On dialog cancel, a running track-info task is cancelled with interruption allowed, the task and
 * pending item are cleared and dialog 3 is removed; with no task, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
    final Radio93708 radio;

    CancelTaskOnCancelListener(Radio93708 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
