/*
 * Clears the showingTrackInfo flag on Radio93704 when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissListener
implements android.content.DialogInterface.OnCancelListener
{
    final Radio93704 radio;

    DismissListener(Radio93704 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
