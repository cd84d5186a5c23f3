/*
 * Cancelling the dialog interrupts the owner's running track-info task, forgets trackInfoItem and
 * removes dialog 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio93641 owner;

    CancelLoadOnCancelAlt(final Radio93641 context_p) {
        owner = context_p;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // A null task means no load is in progress, so the cancel changes no state.
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.trackInfoTask = null;
            owner.trackInfoItem = null;
            owner.removeDialog(3);
        }
    }
}
