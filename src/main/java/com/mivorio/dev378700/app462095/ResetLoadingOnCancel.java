/*
 * Clears the trackInfoShowing flag when the track-info dialog is cancelled, for example by the
 * back key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetLoadingOnCancel
    implements android.content.DialogInterface.OnCancelListener
{

    ResetLoadingOnCancel(Radio93651 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // This does the same as ClearFlagOnClick2, so cancelling and clicking leave identical
        // state.
        radio.trackInfoShowing = false;
    }

    final Radio93651 radio;
}
