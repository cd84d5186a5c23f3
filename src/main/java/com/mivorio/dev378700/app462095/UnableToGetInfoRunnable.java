/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast; no track info
 * field on Radio93685 is changed.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableToGetInfoRunnable
  implements Runnable
{
  final Radio93685 radio;

  UnableToGetInfoRunnable(Radio93685 paramRadio93685)
  {
    this.radio = paramRadio93685;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
