/*
 * Removes dialog 3 on Radio93704 and shows the unable_to_get_track_info message as a long toast;
 * no activity field changes.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ShowPlaylistErrorRunnable
implements Runnable
{
    final Radio93704 radio;

    ShowPlaylistErrorRunnable(Radio93704 radio)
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
