/*
 * Clears showingTrackInfo on Radio93652 when its dialog is cancelled, matching what
 * ClearFlagOnClickAlt2 does on a click.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetLoadingOnCancelAlt
    implements android.content.DialogInterface.OnCancelListener
{

    ResetLoadingOnCancelAlt(Radio93652 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio93652 radio;
}
