/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer treats the track
 * info dialog as open.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class  DialogCancelListener3 implements DialogInterface.OnCancelListener
{

    DialogCancelListener3(Radio93690 radio1)
    {
        super();
        this.radio = radio1;
    }

    public final void onCancel(final DialogInterface dialogInterface)
    {
        this.radio.showingTrackInfo = false;
    }

    final Radio93690 radio;
}
