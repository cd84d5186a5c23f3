/*
 * A click on any of the dialog's buttons just sets showingTrackInfo on the activity to false.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class FlagResetOnClickListener implements DialogInterface.OnClickListener
{
    final Radio93708 radio;

    FlagResetOnClickListener(Radio93708 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
