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
        // With no task set nothing happens here, and dialog 3 is not removed. cancel(true) lets
        // the running task be interrupted.
        if(radio.trackTask != null)
        {
            radio.trackTask.cancel(true);
            Radio93706.access$5000(radio);
            Radio93706.access$4200(radio);
            radio.removeDialog(3);
        }
    }
}
