/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. pendingTrackItem
 * and loadTask are left unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio93698 activity;
    TrackInfoErrorRunnable(Radio93698 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
