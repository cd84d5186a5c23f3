/*
 * Any button click on the attached dialog resets Radio93641's showingTrackInfo flag; the button
 * index plays no part.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetFlagOnClickAlt implements DialogInterface.OnClickListener {
    final Radio93641 owner;

    ResetFlagOnClickAlt(final Radio93641 context_p) {
        owner = context_p;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        owner.showingTrackInfo = false;
    }
}
