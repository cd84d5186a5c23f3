/*
 * Clears showingTrackInfo on the Radio93719 activity when the attached dialog is cancelled, so the
 * flag no longer reports it open.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    final Radio93719 radio;

    DialogCancelListener6(Radio93719 paramRadio93719) {
        radio = paramRadio93719;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        radio.showingTrackInfo = false;
    }
}
