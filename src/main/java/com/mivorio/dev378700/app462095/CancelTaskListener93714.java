/*
 * When the dialog is cancelled, stops trackInfoTask with interruption, runs access$5000 and then
 * access$4200 on the activity, and removes dialog 3. It does nothing if no task is set.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener93714 implements DialogInterface.OnCancelListener {
    final Radio93714 radio;

    CancelTaskListener93714 (Radio93714 r){
        radio = r;
    }


    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio93714.access$5000(radio);
            Radio93714.access$4200(radio);
            radio.removeDialog(3);
        }
    }
}
