/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; Radio93642's
 * fields are unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableTrackInfoToast implements Runnable
{
  final Radio93642 radio;

  UnableTrackInfoToast(Radio93642 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);

    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
        .show();
  }
}
