/*
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key, and leaves
 * any task untouched.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioDismissListener2 implements DialogInterface.OnCancelListener
{
    final Radio93710 radio;
    RadioDismissListener2(final Radio93710 rd)
    {
        radio=rd;
    }
    public final void onCancel(final DialogInterface arg0)
    {
        radio.showingTrackInfo=false;
    }
}
