/*
 * Ends a failed track-info load for Radio93651 by removing dialog 3 and showing a long toast.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ShowTrackErrorTask
    implements Runnable
{

    ShowTrackErrorTask(Radio93651 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // The activity itself is used as the toast's context.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio93651 radio;
}
