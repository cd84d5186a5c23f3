/*
 * Clears the Radio93653 activity's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener10
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio93653 radio;

    DialogCancelListener10(Radio93653 activity)
    {
        radio = activity;
    }
}
