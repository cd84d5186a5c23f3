/*
 * Runnable that removes dialog 3 from the Radio93657 activity and shows a long toast saying track
 * info could not be obtained.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ErrorToastRunnable
  implements Runnable
{
  final Radio93657 radio;

  ErrorToastRunnable(Radio93657 radio)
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
