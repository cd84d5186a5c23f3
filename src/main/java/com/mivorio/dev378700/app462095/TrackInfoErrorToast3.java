/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; as a Runnable
 * it runs wherever the caller posts it.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorToast3
    implements Runnable
{

    TrackInfoErrorToast3(Radio93715 radio93715)
    {
        radio = radio93715;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio93715 radio;
}
