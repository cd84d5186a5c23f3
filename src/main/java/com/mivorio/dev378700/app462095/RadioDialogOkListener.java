package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when a dialog button is clicked; the button index is
 * ignored, so every button has this effect.
 */
final class RadioDialogOkListener implements DialogInterface.OnClickListener
{
    final Radio93710 radio;
    RadioDialogOkListener(final Radio93710 rd)
    {
        radio=rd;
    }
    public final void onClick(final DialogInterface arg0, final int arg1)
    {
        radio.showingTrackInfo=false;
    }
}
