/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example with the
 * back key, and touches nothing else.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioDismissListenerAlt implements DialogInterface.OnCancelListener
{
    final Radio93712 radio;
    RadioDismissListenerAlt(final Radio93712 rd)
    {
        radio=rd;
    }
    public final void onCancel(final DialogInterface arg0)
    {
        radio.showingTrackInfo=false;
    }
}
