/*
 * On cancel of the attached dialog, if a load task is running, cancels it with interruption,
 * forgets the task and pending track item, and removes dialog 3. Otherwise it does nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    final Radio93698 activity;
    CancelTaskListener4(Radio93698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
            this.activity.loadTask = null;
            this.activity.pendingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }

}
