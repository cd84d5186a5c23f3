/*
 * Cancelling the dialog only clears showingTrackInfo on the activity, so the track-info dialog is
 * no longer marked as showing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class FlagResetOnCancelListener implements DialogInterface.OnCancelListener
{
    final Radio93708 radio;

    FlagResetOnCancelListener(Radio93708 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
