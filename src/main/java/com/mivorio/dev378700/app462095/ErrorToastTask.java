/*
 * Closes dialog 3 on the Radio93640 screen, then shows the long-duration track-info error toast;
 * it leaves trackInfoTask and the other track-info fields untouched.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/** A task which displays the error toast. */
final class ErrorToastTask implements Runnable {
    final Radio93640 owner;

    ErrorToastTask(final Radio93640 context_p) {
        owner = context_p;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
