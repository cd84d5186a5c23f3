/*
 * Removes dialog 3 on Radio93706 and shows the unable_to_get_track_info message as a long toast,
 * leaving every activity field unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorRunnable10
implements Runnable
{
    final Radio93706 radio;

    TrackInfoErrorRunnable10(Radio93706 radio)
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
