/*
 * When the dialog is cancelled while a track-info task exists, cancels that task, clears the task
 * and pending track on the Radio93653 activity, and removes dialog 3; with no task it does
 * nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskDialogListener
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            Radio93653.clearTrackInfoTask(radio);
            Radio93653.clearPendingTrack(radio);
            radio.removeDialog(3);
        }
    }

    final Radio93653 radio;

    CancelTaskDialogListener(Radio93653 activity)
    {
        radio = activity;
    }
}
