/*
 * Clears showingTrackInfo on Radio93652 when a dialog button is clicked.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClearFlagOnClickAlt2
    implements android.content.DialogInterface.OnClickListener
{

    ClearFlagOnClickAlt2(Radio93652 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The button index is not checked, so any button clears the flag.
        radio.showingTrackInfo = false;
    }

    final Radio93652 radio;
}
