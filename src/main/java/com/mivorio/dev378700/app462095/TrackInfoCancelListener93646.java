/*
 * On cancel while a track-info task is pending, stops that task with cancel(true), clears the task
 * and item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoCancelListener93646 implements DialogInterface.OnCancelListener {
    final Radio93646 radio;

    TrackInfoCancelListener93646(Radio93646 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
