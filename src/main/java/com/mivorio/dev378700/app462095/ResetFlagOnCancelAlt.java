/*
 * Resets showingTrackInfo on the Radio93641 screen when its dialog is cancelled instead of closed
 * with a button.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetFlagOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio93641 owner;

    ResetFlagOnCancelAlt(final Radio93641 context_p) {
        owner = context_p;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
