/*
 * Cancelling the attached dialog while a track info task is pending cancels that task with true,
 * clears the task and item on Radio93645 and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {

    final Radio93645 radio;

    TrackInfoCancelListener3(Radio93645 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio93645.clearTrackInfoTask(radio);
            Radio93645.clearTrackInfoItem(radio);
            // 3 is the loading dialog
            radio.removeDialog(3);
        }
    }
}
