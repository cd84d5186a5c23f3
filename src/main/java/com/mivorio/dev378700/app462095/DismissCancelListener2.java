/*
 * When the attached dialog is cancelled, for example with the back key, clears Radio93698's
 * showingTrackInfo flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio93698 activity;
    DismissCancelListener2(Radio93698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }

}
