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
        // With no task set nothing happens here, and dialog 3 is not removed. cancel(true) lets
        // the running task be interrupted.
        if(radio.trackTask != null)
        {
            radio.trackTask.cancel(true);
            Radio93704.access$5000(radio);
            Radio93704.access$4200(radio);
            radio.removeDialog(3);
        }
    }
}
