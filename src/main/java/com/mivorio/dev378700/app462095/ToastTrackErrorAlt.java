/*
 * Dismisses dialog 3 on Radio93717 and shows a long toast with the unable_to_get_track_info
 * string; it needs a Looper thread.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ToastTrackErrorAlt
  implements Runnable
{
  final Radio93717 radio;

  ToastTrackErrorAlt(Radio93717 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
