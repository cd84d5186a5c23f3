/*
 * Clears showingTrackInfo on a Radio93712 activity when a dialog button is clicked; the button
 * index is ignored, so every button does this.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioDialogOkListenerAlt implements DialogInterface.OnClickListener
{
    final Radio93712 radio;

    RadioDialogOkListenerAlt(final Radio93712 rd)
    {
        radio=rd;
    }

    public final void onClick(final DialogInterface arg0, final int arg1)
    {
        radio.showingTrackInfo=false;
    }
}
