/*
 * Removes dialog 3 of the Radio93653 activity and shows a long toast reporting that the track info
 * could not be obtained.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorRunnable6
    implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio93653 radio;

    TrackInfoErrorRunnable6(Radio93653 activity)
    {
        radio = activity;
    }
}
