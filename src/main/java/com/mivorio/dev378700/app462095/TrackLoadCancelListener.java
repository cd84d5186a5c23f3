package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog interrupts the running lookup and removes the dialog; if no task
 * exists, nothing happens.
 */
final class TrackLoadCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio93657 radio;

  TrackLoadCancelListener(Radio93657 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      Radio93657.access$5000(this.radio);
      Radio93657.access$4200(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
