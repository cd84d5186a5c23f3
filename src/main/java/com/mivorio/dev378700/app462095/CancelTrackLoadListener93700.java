/*
 * On cancel of the loading dialog, stops the running track-info task with interruption allowed,
 * forgets it and the pending item, and removes dialog id 3. Nothing happens if no task is pending.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTrackLoadListener93700 implements DialogInterface.OnCancelListener {
    final Radio93700 radio;

    CancelTrackLoadListener93700(Radio93700 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
