/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{
    final Radio93708 radio;

    TrackInfoErrorRunnable3(Radio93708 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
