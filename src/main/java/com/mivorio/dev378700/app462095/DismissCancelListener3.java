/*
 * Resets showingTrackInfo to false when the attached dialog is cancelled, for example with the
 * back key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissCancelListener3
    implements android.content.DialogInterface.OnCancelListener
{

    DismissCancelListener3(Radio93715 radio93715)
    {
        radio = radio93715;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio93715 radio;
}
