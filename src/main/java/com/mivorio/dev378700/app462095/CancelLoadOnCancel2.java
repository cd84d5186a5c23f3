/*
 * Cancels an in-flight track-info load when its dialog is cancelled; if trackInfoTask is null,
 * nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadOnCancel2
    implements android.content.DialogInterface.OnCancelListener
{

    CancelLoadOnCancel2(Radio93651 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            // Passing true lets the running task be interrupted; the views are refreshed and the
            // info cleared before dialog 3 is removed.
            radio.trackInfoTask.cancel(true);
            radio.updateTrackInfoViews();
            radio.clearTrackInfo();
            radio.removeDialog(3);
        }
    }

    final Radio93651 radio;
}
