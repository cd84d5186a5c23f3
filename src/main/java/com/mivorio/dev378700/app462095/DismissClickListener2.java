/*
 * Resets showingTrackInfo to false when any button of the attached dialog is clicked, whatever its
 * index.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener2(Radio93715 radio93715)
    {
        radio = radio93715;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio93715 radio;
}
