/*
 * Clears the showingTrackInfo flag on Radio93704 when a button of its dialog is clicked, whichever
 * button it was.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class OkListener
implements android.content.DialogInterface.OnClickListener
{
    final Radio93704 radio;

    OkListener(Radio93704 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
