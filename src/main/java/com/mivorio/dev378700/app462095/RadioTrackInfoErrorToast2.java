/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; it changes no
 * fields on the activity.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class RadioTrackInfoErrorToast2 implements Runnable
{
    final Radio93710 radio;
    RadioTrackInfoErrorToast2(final Radio93710 rd)
    {
        radio=rd;
    }
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
