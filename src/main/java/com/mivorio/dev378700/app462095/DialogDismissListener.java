/*
 * Any button click on the attached dialog clears showingTrackInfo on Radio93645; the button index
 * is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final Radio93645 radio;

    DialogDismissListener(Radio93645 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
