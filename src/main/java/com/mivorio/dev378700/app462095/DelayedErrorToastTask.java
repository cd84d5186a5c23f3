/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; creating a
 * Toast needs a Looper thread, so it is posted rather than run from a worker.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class DelayedErrorToastTask implements Runnable {
    final Radio93641 owner;

    DelayedErrorToastTask(final Radio93641 context_p) {
        owner = context_p;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
