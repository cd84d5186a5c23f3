/*
 * When the dialog is cancelled, cancels the running track-info task with interruption, clears the
 * pending item and removes dialog 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Radio93640 owner;

    CancelLoadOnCancel(final Radio93640 context_p) {
        owner = context_p;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no task stored, a cancel has no effect, so repeated cancels do nothing after the
        // first.
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.trackInfoTask = null;
            owner.pendingTrackInfoItem = null;
            owner.removeDialog(3);
        }
    }
}
