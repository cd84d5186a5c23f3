/*
 * On any button of the attached dialog, clears Radio93698's showingTrackInfo flag, whichever
 * button was pressed.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Radio93698 activity;
    DialogClickListener3(Radio93698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }

}
