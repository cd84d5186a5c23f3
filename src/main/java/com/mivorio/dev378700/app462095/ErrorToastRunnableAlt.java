/*
 * Runnable that removes dialog 3 from the Radio93659 activity and shows a long toast saying track
 * info could not be obtained.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class ErrorToastRunnableAlt
  implements Runnable
{
  final Radio93659 radio;

  ErrorToastRunnableAlt(Radio93659 radio)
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
