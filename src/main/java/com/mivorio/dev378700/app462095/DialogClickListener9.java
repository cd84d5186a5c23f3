/*
 * Clears showingTrackInfo on the Radio93653 activity whenever a dialog button is clicked, whatever
 * the button index i.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener9
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio93653 radio;

    DialogClickListener9(Radio93653 activity)
    {
        radio = activity;
    }
}
