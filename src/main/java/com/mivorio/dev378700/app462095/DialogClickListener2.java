/*
 * Clears showingTrackInfo when any button of the dialog is clicked; the button index is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{

    DialogClickListener2(Radio93690 radio1)
    {
        super();
        this.radio = radio1;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        this.radio.showingTrackInfo = false;
    }

    final Radio93690 radio;
}
