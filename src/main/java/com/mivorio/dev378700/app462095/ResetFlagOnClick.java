/*
 * Clears showingTrackInfo on Radio93640 when any dialog button is pressed, since the which
 * argument is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Radio93640 owner;

    ResetFlagOnClick(final Radio93640 context_p) {
        owner = context_p;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        owner.showingTrackInfo = false;
    }
}
