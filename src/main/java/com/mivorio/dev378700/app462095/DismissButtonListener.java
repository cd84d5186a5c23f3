/*
 * Any button click on the dialog clears the activity's showingTrackInfo flag, whichever button the
 * which argument names.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissButtonListener
    implements android.content.DialogInterface.OnClickListener {

    DismissButtonListener(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio93636 radio;
}
