/*
 * Handles cancellation of a dialog by stopping the activity's pending track-info task, calling the
 * access$5000 and access$4200 helpers and removing dialog 3; if no task is pending, it does
 * nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioCancelTaskListener3 implements DialogInterface.OnCancelListener
{
    final Radio93710 radio;
    RadioCancelTaskListener3(final Radio93710 rd)
    {
        radio=rd;
    }
    public final void onCancel(final DialogInterface arg0)
    {
        if (radio.trackInfoTask!=null)
        {
            radio.trackInfoTask.cancel(true);
            Radio93710.access$5000(radio);
            Radio93710.access$4200(radio);
            radio.removeDialog(3);
        }
    }
}
