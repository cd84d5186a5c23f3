/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved; no info
 * fields or flags change.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable
{

    UnableToGetInfoRunnable2(Radio93690 radio1)
    {
        super();
        this.radio = radio1;
    }

    public final void run()
    {
        this.radio.removeDialog(3);
        // The activity is the toast's context, so this has to run on the main thread.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }

    final Radio93690 radio;
}
