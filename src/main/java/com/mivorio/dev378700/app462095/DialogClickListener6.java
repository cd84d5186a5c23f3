/*
 * Clears showingTrackInfo on the Radio93719 activity whichever button of the attached dialog is
 * clicked; the button index is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener6 implements DialogInterface.OnClickListener {
    final Radio93719 radio;

    DialogClickListener6(Radio93719 paramRadio93719) {
        radio = paramRadio93719;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        radio.showingTrackInfo = false;
    }
}
