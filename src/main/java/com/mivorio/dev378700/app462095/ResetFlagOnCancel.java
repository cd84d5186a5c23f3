/*
 * Clears the owner's showingTrackInfo flag when the attached dialog is cancelled, whether by the
 * back key or by touching outside it.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio93640 owner;

    ResetFlagOnCancel(final Radio93640 context_p) {
        owner = context_p;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
