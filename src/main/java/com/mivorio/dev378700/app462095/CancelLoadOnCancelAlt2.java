/*
 * Cancels an in-flight track-info load for Radio93652 when its dialog is cancelled; if there is no
 * loader, nothing happens.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadOnCancelAlt2
    implements android.content.DialogInterface.OnCancelListener
{

    CancelLoadOnCancelAlt2(Radio93652 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            // The loader and the pending item are cleared, so the next request starts from an
            // empty state instead of finding a cancelled loader.
            radio.trackInfoLoader = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio93652 radio;
}
