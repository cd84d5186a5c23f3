/*
 * Removes dialog 3 on a Radio93712 activity and shows the unable_to_get_track_info message in a
 * long toast; no fields are changed.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class RadioTrackInfoFailed implements Runnable
{
    final Radio93712 radio;
    RadioTrackInfoFailed(final Radio93712 rd)
    {
        radio=rd;
    }
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
